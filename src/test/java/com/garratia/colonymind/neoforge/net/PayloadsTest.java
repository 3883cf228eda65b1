/*
 * Checks the network payload codecs and the server's handling of config updates. check encodes a
 * payload, decodes it from a copy of the bytes, requires every byte consumed, and re-encodes to
 * compare the byte arrays. A field written but not read, or read differently, therefore fails. The
 * update tests start a client host for each op flag in a run dir prepared by config. Each sends an
 * update with PacketDistributor, ticks twice, then reads both the saved file and the state the
 * client got back.
 */
package com.garratia.colonymind.neoforge.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.llm.LlmConfig;
import com.garratia.colonymind.core.llm.LlmConfigCodec;
import com.garratia.colonymind.core.perception.Percept;
import com.garratia.colonymind.core.perception.PerceptType;
import com.garratia.colonymind.core.voice.VoiceConfig;
import com.garratia.colonymind.core.voice.VoiceConfigCodec;
import com.garratia.colonymind.neoforge.client.ClientLlmState;
import com.garratia.colonymind.neoforge.client.ClientVoiceState;
import com.garratia.colonymind.neoforge.host.HostHarness;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import stubs.host.ClientHost;

/** The payload codecs, and the server's rules for the config updates clients send. */
class PayloadsTest {

    /**
     * Every payload comes back from its bytes whole: decoding reads exactly what was written and
     * re-encoding gives the same bytes. Every config field is off its default, so a field dropped on
     * read shows.
     */
    @Test
    void everyPayloadRoundTripsThroughTheBuffer() throws Exception {
        LlmConfig llm = new LlmConfig();
        llm.enabled = true; llm.mode = LlmConfig.Mode.CLI; llm.provider = LlmConfig.Provider.OPENAI;
        // The apiKey holds a non-ASCII é, so string encoding must carry multibyte UTF-8 intact.
        llm.language = Lang.FR; llm.apiKey = "sk-é-1234"; llm.cliPath = "/opt/claude"; llm.maxTokens = 999;
        llm.temperature = 0.25; llm.timeoutMs = 4321; llm.cadenceTicks = 77; llm.maxCallsPerMinute = 3;
        llm.featureDialogue = false; llm.featureBeliefs = false;
        VoiceConfig voice = new VoiceConfig();
        voice.enabled = true; voice.sttApiKey = "stt"; voice.ttsVoicesFemale = "a,b"; voice.talkRange = 7.5;
        voice.spontaneousNeedsPlayer = false; voice.maxTtsChars = 300; voice.maxCallsPerMinute = 5;
        voice.conversation.timeoutMs = 4321; voice.conversation.cadenceTicks = 77;
        voice.conversation.maxCallsPerMinute = 3; voice.conversation.featureDecisions = false;
        voice.conversation.featureTraitDrift = false; voice.conversation.mode = LlmConfig.Mode.CLI;
        CitizenBrain brain = CitizenBrain.create("1:2", "medieval");
        // The subject has an English and a French label, and the view below is built with Lang.FR.
        brain.perceive(new Percept(PerceptType.WEATHER, 5).subject("concept:rain", NodeType.CONCEPT, "the rain", "la pluie"));

        check(RequestBrainPayload.CODEC, new RequestBrainPayload(1, 300, "Anna", "medieval", "fr_fr"));
        check(BrainSyncPayload.CODEC, new BrainSyncPayload(300, BrainView.fromBrain(brain, "Anna", 40, Lang.FR)));
        check(RequestLlmConfigPayload.CODEC, new RequestLlmConfigPayload());
        check(LlmConfigSyncPayload.CODEC, new LlmConfigSyncPayload(llm, true));
        check(UpdateLlmConfigPayload.CODEC, new UpdateLlmConfigPayload(llm));
        check(RequestVoiceConfigPayload.CODEC, new RequestVoiceConfigPayload());
        check(UpdateVoiceConfigPayload.CODEC, new UpdateVoiceConfigPayload(voice));
        check(RequestVoicesPayload.CODEC, new RequestVoicesPayload());
        check(VoicesSyncPayload.CODEC, new VoicesSyncPayload(List.of(
                new String[]{"v1", "Anna", "female", "fr"}, new String[]{"v2", "Bob", "", ""})));
        // check returns the decoded payload, so the voice config read back can be compared
        // further.
        VoiceConfig back = check(VoiceConfigSyncPayload.CODEC, new VoiceConfigSyncPayload(voice, true)).config();
        assertEquals(4321, back.conversation.timeoutMs);
        // Comparing JSON output compares every field VoiceConfigCodec writes at once.
        assertEquals(VoiceConfigCodec.toJson(voice), VoiceConfigCodec.toJson(back));
    }

    private static <T> T check(StreamCodec<FriendlyByteBuf, T> codec, T payload) {
        FriendlyByteBuf out = new FriendlyByteBuf();
        codec.encode(out, payload);
        // Decoding from a new buffer over the written bytes keeps the encode buffer's state out of
        // the decode.
        FriendlyByteBuf in = new FriendlyByteBuf(out.toByteArray());
        T back = codec.decode(in);
        // Leftover bytes mean decode stopped short of what encode wrote.
        assertEquals(0, in.readableBytes(), payload + ": bytes left over");
        FriendlyByteBuf again = new FriendlyByteBuf();
        codec.encode(again, back);
        // A value decoded differently, such as a rounded number, re-encodes to different bytes.
        assertArrayEquals(out.toByteArray(), again.toByteArray(), payload + " changed on the way");
        return back;
    }

    /**
     * A non-op's LLM update is refused (file unchanged) and answered with the masked config marked not
     * op; an op's is saved, the masked key it echoes keeping the real one, and answered masked.
     */
    @Test
    void llmUpdateIsOpOnlyAndKeepsTheRealKey() throws Exception {
        // Non-op first, then op; each round has its own run dir and host, stopped at the end.
        for (boolean op : new boolean[]{false, true}) {
            LlmConfig real = new LlmConfig();
            real.apiKey = "sk-real-1234";
            Path file = config("colonymind-llm.json", LlmConfigCodec.toJson(real));
            // file is rundir/config/name, so two getParent calls give the run dir.
            HostHarness h = HostHarness.start(d -> new ClientHost(d, "medieval", op), file.getParent().getParent());
            // The masked config carries only the hidden key, and cliPath is the one field changed
            // before sending.
            LlmConfig sent = real.masked();
            sent.cliPath = "/opt/claude";
            PacketDistributor.sendToServer(new UpdateLlmConfigPayload(sent));
            h.tick(2);
            LlmConfig saved = LlmConfigCodec.fromJson(Files.readString(file));
            // A non-op's update is refused, so the file keeps the default cliPath claude; an op's
            // sent path is saved.
            assertEquals(op ? "/opt/claude" : "claude", saved.cliPath);
            // In both rounds the masked key echoed back does not overwrite the real key.
            assertEquals("sk-real-1234", saved.apiKey);
            // The reply is masked again: sk-real-1234 shows as ****1234.
            assertEquals("****1234", ClientLlmState.config().apiKey);
            assertEquals(op, ClientLlmState.isOp());
            h.stop();
        }
    }

    /**
     * The same for the voice update, with its three keys: masked ones keep the real keys, a new one
     * replaces its key; the conversation timeout reaches the file.
     */
    @Test
    void voiceUpdateIsOpOnlyAndKeepsMaskedKeys() throws Exception {
        for (boolean op : new boolean[]{false, true}) {
            VoiceConfig real = new VoiceConfig();
            real.conversation.apiKey = "conv-1111";
            real.sttApiKey = "stt-2222";
            real.ttsApiKey = "tts-3333";
            Path file = config("colonymind-voice.json", VoiceConfigCodec.toJson(real));
            HostHarness h = HostHarness.start(d -> new ClientHost(d, "medieval", op), file.getParent().getParent());
            VoiceConfig sent = real.masked();
            sent.sttApiKey = "stt-new";
            sent.conversation.timeoutMs = 4321;
            PacketDistributor.sendToServer(new UpdateVoiceConfigPayload(sent));
            h.tick(2);
            VoiceConfig saved = VoiceConfigCodec.fromJson(Files.readString(file));
            assertEquals("conv-1111", saved.conversation.apiKey);
            assertEquals("tts-3333", saved.ttsApiKey);
            // Only the STT key was given a new value, so only it changes, and only for an op.
            assertEquals(op ? "stt-new" : "stt-2222", saved.sttApiKey);
            // The refused update leaves the default conversation timeout of 20000 from the new
            // VoiceConfig in the file.
            assertEquals(op ? 4321 : 20000, saved.conversation.timeoutMs);
            // The TTS key the client sees is masked to its last four characters, tts-3333 becoming
            // ****3333.
            assertEquals("****3333", ClientVoiceState.config().ttsApiKey);
            assertEquals(op, ClientVoiceState.isOp());
            h.stop();
        }
    }

    private static Path config(String name, String json) throws Exception {
        // newRunDir makes a fresh temporary dir, so each call has its own config folder.
        Path file = HostHarness.newRunDir().resolve("config").resolve(name);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
        return file;
    }
}
