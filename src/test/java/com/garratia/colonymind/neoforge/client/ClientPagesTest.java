package com.garratia.colonymind.neoforge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garratia.colonymind.core.llm.LlmConfig;
import com.garratia.colonymind.core.llm.LlmConfigCodec;
import com.garratia.colonymind.core.voice.VoiceConfig;
import com.garratia.colonymind.core.voice.VoiceConfigCodec;
import com.garratia.colonymind.neoforge.client.gui.LlmConfigScreen;
import com.garratia.colonymind.neoforge.host.HostHarness;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import stubs.host.ClientHost;
import stubs.services.ServiceStub;

/** The pause-menu LLM and Voice pages and the chat's @-name suggestions, driven on the client host. */
class ClientPagesTest {
    private HostHarness h;
    private ServiceStub services;

    @AfterEach
    void stop() {
        if (h != null) h.stop();
        if (services != null) services.stop();
    }

    /** An op saves a CLI path from the LLM page; the file changes, the real key stays, the page shows it masked. */
    @Test
    void opSavesTheLlmPage() throws Exception {
        LlmConfig real = new LlmConfig();
        real.apiKey = "sk-real-9876";
        Path file = start(true, "colonymind-llm.json", LlmConfigCodec.toJson(real));
        h.run("key ESCAPE");
        click("LLM");
        h.tick(1);
        click("CLI");
        clickBox(0);
        h.run("key BACKSPACE 6");
        h.run("type /opt/claude");
        click("Save");
        h.tick(1);
        LlmConfig saved = LlmConfigCodec.fromJson(Files.readString(file));
        assertEquals("/opt/claude", saved.cliPath);
        assertEquals(LlmConfig.Mode.CLI, saved.mode);
        assertEquals("sk-real-9876", saved.apiKey);
        assertTrue(host().minecraft().screen instanceof LlmConfigScreen);
        assertTrue(drawn().contains("Settings saved."));
        click("API");
        assertEquals("****9876", box(1).getValue());
    }

    /** As a non-op, the LLM and Voice pages are read-only, Save says op-only, and the files stay as they were. */
    @Test
    void nonOpPagesAreReadOnly() throws Exception {
        Path llm = start(false, "colonymind-llm.json", LlmConfigCodec.toJson(new LlmConfig()));
        Path voice = llm.resolveSibling("colonymind-voice.json");
        String llmBefore = Files.readString(llm), voiceBefore = Files.readString(voice);
        for (String page : List.of("LLM", "Voice")) {
            h.run("key ESCAPE");
            click(page);
            h.tick(1);
            String value = box(0).getValue();
            clickBox(0);
            h.run("type x");
            assertEquals(value, box(0).getValue());
            click("Save");
            h.tick(1);
            List<String> text = drawn();
            assertTrue(text.contains("Read-only: only an operator can change these settings."));
            assertTrue(text.contains("Only an operator can save these settings."));
            click("Done");
            h.run("key ESCAPE");
        }
        assertEquals(llmBefore, Files.readString(llm));
        assertEquals(voiceBefore, Files.readString(voice));
    }

    /**
     * An op edits each tab of the Voice page, fetches the voices from the service stand-in, filters
     * them to French women, adds one to the female pool and makes it the default, and saves; the file
     * has every change, keeps the server's values behind a tab left before they arrived, and the re-synced
     * page shows the conversation timeout.
     */
    @Test
    void opEditsEveryVoiceTab() throws Exception {
        services = ServiceStub.start(0);
        VoiceConfig cfg = new VoiceConfig();
        cfg.ttsEndpoint = "http://127.0.0.1:" + services.port() + "/v1/text-to-speech";
        cfg.ttsApiKey = "tts-key-1234";
        cfg.conversation.apiEndpoint = "http://127.0.0.1:1/conv";
        Path file = start(true, "colonymind-voice.json", VoiceConfigCodec.toJson(cfg));
        h.run("key ESCAPE");
        click("Voice");
        click("Speech-to-text"); // left before the server's config arrives
        h.tick(1);
        click("Conversation");
        click("Mode");
        retype(1, "conv-model");
        click("Speech-to-text");
        retype(2, "stt-model");
        click("Text-to-speech");
        retype(2, "tts-model");
        click("Voices");
        click("Fetch voices");
        h.await("voices_sync", 5000);
        click("Language", 1);
        click("Language", 1);
        click("Gender");
        assertTrue(drawn().contains("Voice: Claire [F/fr]"));
        click("Add to female pool");
        click("Set as default");
        click("Behaviour");
        retype(5, "45000");
        click("Save");
        h.tick(1);
        VoiceConfig saved = VoiceConfigCodec.fromJson(Files.readString(file));
        assertEquals(LlmConfig.Mode.CLI, saved.conversation.mode);
        assertEquals("conv-model", saved.conversation.cliModel);
        assertEquals("stt-model", saved.sttModel);
        assertEquals("tts-model", saved.ttsModel);
        assertEquals("vf-claire-01", saved.ttsVoicesFemale);
        assertEquals("vf-claire-01", saved.ttsVoiceId);
        assertEquals("tts-key-1234", saved.ttsApiKey);
        assertEquals("http://127.0.0.1:1/conv", saved.conversation.apiEndpoint);
        assertEquals(45000, saved.conversation.timeoutMs);
        assertEquals("45000", box(5).getValue());
    }

    /** "@bo" in chat lists Bob and Bobby; Down then Tab completes to "@Bobby ", and the list hides. */
    @Test
    void chatSuggestsAndCompletesCitizenNames() throws Exception {
        start(true, "colonymind-llm.json", LlmConfigCodec.toJson(new LlmConfig()));
        h.run("chat");
        h.run("type @bo");
        List<String> text = drawn();
        assertTrue(text.containsAll(List.of("@Bob", "@Bobby")), text.toString());
        assertFalse(text.contains("@Alice"));
        h.run("key DOWN");
        h.run("key TAB");
        assertTrue(host().minecraft().screen instanceof ChatScreen);
        assertEquals("@Bobby ", box(0).getValue());
        assertFalse(drawn().contains("@Bobby"));
    }

    /** Starts the client host with one config file written first; returns that file. */
    private Path start(boolean op, String name, String json) throws Exception {
        Path dir = HostHarness.newRunDir();
        Path file = dir.resolve("config").resolve(name);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
        h = HostHarness.start(d -> new ClientHost(d, "medieval", op), dir);
        return file;
    }

    private ClientHost host() {
        return (ClientHost) h.host;
    }

    private List<String> drawn() {
        return host().frame().texts();
    }

    /** Clicks the first widget whose label (without § codes) is {@code label}. */
    private void click(String label) {
        click(label, 0);
    }

    /** Clicks the n-th (from 0) widget whose label is {@code label}. */
    private void click(String label, int n) {
        clickAt(host().minecraft().screen.widgets().stream()
                .filter(w -> w.getMessage().getString().replaceAll("§.", "").equals(label)).toList().get(n));
    }

    private EditBox box(int i) {
        return host().minecraft().screen.widgets().stream()
                .filter(w -> w instanceof EditBox).map(w -> (EditBox) w).toList().get(i);
    }

    private void clickBox(int i) {
        clickAt(box(i));
    }

    /** Replaces the text of the i-th edit box by clicking it, erasing and typing. */
    private void retype(int i, String text) {
        clickBox(i);
        h.run("key BACKSPACE " + box(i).getValue().length());
        h.run("type " + text);
    }

    private void clickAt(AbstractWidget w) {
        h.run("click " + (w.getX() + w.getWidth() / 2) + " " + (w.getY() + w.getHeight() / 2));
    }
}
