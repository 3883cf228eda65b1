/*
 * Runs the speech clients against a local service stub shared by the class: TtsClient turns text
 * into PCM, VoiceCatalog lists voices, and SttClient uploads a WAV to get text. The stub's
 * ToneCodec turns text into tones and back, so a test can check that the audio carries the exact
 * phrase. Each test also forces HTTP errors to pin their messages. A throwaway server then sends
 * HTML with status 200 to see how each client reacts.
 */
package com.garratia.colonymind.core.voice;

import com.garratia.colonymind.core.i18n.Lang;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.services.ServiceStub;
import stubs.services.ToneCodec;

import java.net.InetSocketAddress;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** TtsClient, VoiceCatalog and SttClient against the service stand-in. */
class SpeechServiceTest {

    private static ServiceStub stub;
    private static String tts;

    @BeforeAll
    static void start() {
        stub = ServiceStub.start(0);
        // The TTS base URL; the voice id goes after it as a path segment.
        tts = "http://127.0.0.1:" + stub.port() + "/v1/text-to-speech";
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    @Test
    void ttsAsksFor24kPcmAndUpsamplesTo48k() throws Exception {
        // A trailing slash on the base still yields a single slash before the voice id in the
        // logged path.
        short[] pcm = new TtsClient(tts + "/", "xi", "vm-bastien-02", "m").synthesize("Bonjour, \u00e7a va ?", Lang.FR);
        assertEquals("Bonjour, \u00e7a va ?", ToneCodec.decode(pcm, 48000));
        // The output has exactly twice as many samples as the 24 kHz tone, as going from 24 kHz to
        // 48 kHz requires.
        assertEquals(ToneCodec.encode("Bonjour, \u00e7a va ?", 24000).length * 2, pcm.length);
        // The request asks for 24 kHz PCM through the output_format query parameter.
        assertTrue(stub.requests().contains("[services] POST /v1/text-to-speech/vm-bastien-02?output_format=pcm_24000 -> 200"));

        // An unknown voice id gets a 404, and its JSON body is quoted after the status; an empty
        // key gets 401.
        Exception e = assertThrows(RuntimeException.class, () -> new TtsClient(tts, "xi", "nobody", "m").synthesize("hi", null));
        assertTrue(e.getMessage().startsWith("TTS 404: {\"detail\":{\"status\":\"voice_not_found\""), e.getMessage());
        e = assertThrows(RuntimeException.class, () -> new TtsClient(tts, "", "vm-bastien-02", "m").synthesize("hi", null));
        assertTrue(e.getMessage().startsWith("TTS 401"), e.getMessage());
    }

    @Test
    void catalogReadsGenderAndLanguageOrAccent() throws Exception {
        // Takes the TTS URL and key and returns the stub's four voices in stub order, each with a
        // gender and either a language or an accent.
        List<VoiceCatalog.Voice> voices = VoiceCatalog.fetchElevenLabs(tts, "xi");
        StringBuilder seen = new StringBuilder();
        for (VoiceCatalog.Voice v : voices) seen.append(v.name).append('/').append(v.gender).append('/').append(v.language).append(' ');
        assertEquals("Rachel/female/en Claire/female/fr Bastien/male/fr George/male/en ", seen.toString());

        // A rejected key gives exactly the text voices 401, with no body appended.
        assertEquals("voices 401", assertThrows(RuntimeException.class,
                () -> VoiceCatalog.fetchElevenLabs(tts, "")).getMessage());
    }

    @Test
    void sttUploadsTheWavAndReadsTheText() throws Exception {
        String url = "http://127.0.0.1:" + stub.port() + "/v1/audio/transcriptions";
        short[] speech48k = ToneCodec.encode("where is the mine", 48000);
        // Builds the upload as the app would: a 48 kHz tone, downsampled to 16 kHz, then wrapped
        // as a WAV.
        byte[] wav = AudioUtil.pcmToWav(AudioUtil.downsample48to16(speech48k), 16000);
        assertEquals("where is the mine", new SttClient(url, "mk", "voxtral-mini-latest").transcribe(wav, "en"));

        Exception e = assertThrows(RuntimeException.class, () -> new SttClient(url, "", "v").transcribe(wav, null));
        assertTrue(e.getMessage().startsWith("STT 401"), e.getMessage());
        // Ten zero bytes are not a WAV, so the stub rejects the file with 400 and its error JSON.
        e = assertThrows(RuntimeException.class, () -> new SttClient(url, "mk", "v").transcribe(new byte[10], null));
        assertTrue(e.getMessage().startsWith("STT 400: {\"error\":{\"type\":\"invalid_request_error\",\"message\":\"file: not a WAV"),
                e.getMessage());
    }

    @Test
    void malformedBodiesThrow() throws Exception {
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            byte[] b = "<html>oops".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        bad.start();
        try {
            String at = "http://127.0.0.1:" + bad.getAddress().getPort();
            assertThrows(RuntimeException.class, () -> VoiceCatalog.fetchElevenLabs(at + "/v1/text-to-speech", "xi"));
            // Both the catalog and STT fail on an HTML reply even though the status is 200.
            assertThrows(RuntimeException.class, () -> new SttClient(at + "/stt", "k", "m").transcribe(new byte[44], "en"));
            // Any 2xx body is taken as PCM: the ten bytes of "<html>oops" give five samples, doubled.
            assertEquals(10, new TtsClient(at + "/tts", "k", "v", "m").synthesize("hi", Lang.EN).length);
        } finally {
            // Stopped in finally so the port is released even after a failed assertion.
            bad.stop(0);
        }
    }
}
