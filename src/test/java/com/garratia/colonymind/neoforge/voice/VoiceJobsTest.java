/*
 * Starts a server host whose voice config points speech-to-text, conversation and text-to-speech
 * at a local ServiceStub, then reads the stub's request log to see what was transcribed, asked and
 * voiced. Each test writes its own config into a fresh run directory before starting the host, so
 * the stub is the only thing the helpers keep between tests. The first test follows a spoken
 * question from the simulated microphone to a voiced reply saved as a WAV file. The second checks
 * how microphone input is cut into utterances.
 */
package com.garratia.colonymind.neoforge.voice;

import static com.garratia.colonymind.neoforge.host.HostHarness.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garratia.colonymind.core.voice.VoiceConfig;
import com.garratia.colonymind.neoforge.host.HostHarness;
import com.garratia.colonymind.neoforge.store.BrainStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.services.ServiceStub;

/** Speaking to a colonist through the server host and the voice chat stand-in, and the utterance buffer's rules. */
class VoiceJobsTest {

    private static ServiceStub stub;
    private static String base;

    @BeforeAll
    static void startServices() {
        // The real port is read back from the stub after it starts, so the base URL matches
        // whatever it bound.
        stub = ServiceStub.start(0);
        base = "http://127.0.0.1:" + stub.port();
    }

    @AfterAll
    static void stopServices() {
        stub.stop();
    }

    private static HostHarness host(boolean conversation) throws IOException {
        Path dir = HostHarness.newRunDir();
        Files.createDirectories(dir.resolve("config"));
        // The per-player cooldown is 0 so back-to-back mic lines within one test all get through.
        // The female pool has one voice and the male pool two, which the TTS request-path
        // assertions below rely on.
        Files.writeString(dir.resolve("config/colonymind-voice.json"), "{\"enabled\":true,\"conv_enabled\":" + conversation
                + ",\"conv_apiEndpoint\":\"" + base + "/v1/messages\",\"conv_apiKey\":\"sk\",\"perPlayerCooldownMs\":0,"
                + "\"sttEnabled\":true,\"sttEndpoint\":\"" + base + "/v1/audio/transcriptions\",\"sttApiKey\":\"mk\","
                + "\"ttsEnabled\":true,\"ttsEndpoint\":\"" + base + "/v1/text-to-speech\",\"ttsApiKey\":\"xi\","
                + "\"ttsVoicesFemale\":\"vf-claire-01\",\"ttsVoicesMale\":\"vm-bastien-02,vm-george-03\"}");
        return HostHarness.start(dir, "medieval", true);
    }

    /** Texts the STT stand-in transcribed after request line {@code from}, waiting {@code ms} for them. */
    private static List<String> heard(HostHarness h, int from, long ms) {
        // Waits first so transcriptions from earlier mic lines have reached the stub. It then
        // keeps only log lines from index from onward and pulls the quoted text out of each
        // "transcribed" line.
        h.host.waitMs(ms);
        List<String> all = stub.requests();
        return all.subList(from, all.size()).stream().map(Pattern.compile("transcribed .*: \"(.*)\"")::matcher)
                .filter(Matcher::find).map(m -> m.group(1)).toList();
    }

    @Test
    void spokenQuestionIsAnsweredAloudByTheCitizenLookedAt() throws IOException {
        HostHarness h = host(true);
        h.tick(40);
        BrainStore store = BrainStore.get(h.host.server());
        assertNull(store.peek("1:2").graph.node("person:player:Steve"));
        h.run("look Alice");
        // 17 characters at 30 ms each make 510 ms of audio, which fills 26 frames of 20 ms.
        assertTrue(text(h.run("mic where is the mine")).contains("[mic] Steve: \"where is the mine\" (26 frames of 20 ms"));

        String spoke = h.await("[voice] Alice speaks", 10_000).stream().filter(l -> l.startsWith("[voice]")).findFirst().orElseThrow();
        // Group 1 is the path of the saved clip and group 2 the text that was spoken.
        Matcher m = Pattern.compile("heard within 12 blocks\\): [0-9.]+ s -> (.*Alice-1\\.wav) \"(.*)\"").matcher(spoke);
        assertTrue(m.find(), spoke);
        assertTrue(m.group(2).startsWith("Where is the mine? "), spoke);
        // 30 ms per character at 48 kHz, 16-bit, behind a 44-byte header.
        assertEquals(44 + m.group(2).length() * 1440 * 2, Files.size(Path.of(m.group(1))));
        assertTrue(stub.requests().contains("[services] POST /v1/text-to-speech/vf-claire-01?output_format=pcm_24000 -> 200"));
        // Brain 1:2 had no node for Steve before the question, so one now shows that a citizen
        // other than the one addressed took in what was said.
        assertNotNull(store.peek("1:2").graph.node("person:player:Steve"), "the bystander overheard the player");

        // Bob (male) takes his voice from the male pool.
        h.run("look Bob");
        h.run("mic the mine is full of zombies");
        assertTrue(text(h.await("[voice] Bob speaks", 10_000)).contains("Bob-1.wav \"The mine is full of zombies? "));
        // Either male voice is accepted, because the test does not fix which of the two is chosen.
        assertTrue(stub.requests().stream().anyMatch(l -> l.matches(".*text-to-speech/vm-(bastien-02|george-03)\\?.*")));

        // Looking at no citizen: transcribed, nobody answers.
        h.run("look cow");
        // Recording the log size before speaking limits heard() and the check below to requests
        // this utterance caused.
        int from = stub.requests().size();
        h.run("mic where is the mine");
        assertEquals(List.of("where is the mine"), heard(h, from, 2000));
        // No /v1/messages request means the conversation service was never asked for a reply.
        assertTrue(stub.requests().subList(from, stub.requests().size()).stream().noneMatch(l -> l.contains("/v1/messages")));

        // Speech-to-text off: the microphone is not even transcribed.
        VoiceConfig c = VoiceService.config().copy();
        c.sttEnabled = false;
        VoiceService.setConfig(c);
        h.run("look Alice");
        from = stub.requests().size();
        h.run("mic where is the mine");
        assertEquals(List.of(), heard(h, from, 1500));
    }

    @Test
    void utterancesEndAfterSilenceAreCappedAt12sAndSkippedUnderAQuarterSecond() throws IOException {
        HostHarness h = host(false);
        int from = stub.requests().size();
        h.run("mic where is the");
        h.run("mic mine is deep");
        // Two mic lines sent without a pause join into one utterance, glued together with no space
        // between them.
        assertEquals(List.of("where is themine is deep"), heard(h, from, 1500));

        from = stub.requests().size();
        h.run("mic where is the");
        // A 1200 ms pause ends the first utterance, so the next line is transcribed on its own.
        h.host.waitMs(1200);
        h.run("mic mine is deep");
        assertEquals(List.of("where is the", "mine is deep"), heard(h, from, 1500));

        // 449 characters, 13.5 s: the clip stops at 12 s (400 characters).
        String talk = String.join(" ", Collections.nCopies(50, "the mine"));
        from = stub.requests().size();
        h.run("mic " + talk);
        // At 30 ms per character, 12 000 ms holds 400 characters, so only the first 400 reach the
        // transcriber.
        assertEquals(talk.substring(0, 400), heard(h, from, 2500).get(0));

        from = stub.requests().size();
        h.run("mic hi there you");   // 0.36 s
        // The wait splits the two clips. The 12-character one lasts 12 × 30 = 360 ms and is kept;
        // the 8-character one lasts 240 ms, under a quarter second, and is never sent.
        h.run("wait 1000");
        h.run("mic hi there");       // 0.24 s
        assertEquals(List.of("hi there you"), heard(h, from, 1500));
    }
}
