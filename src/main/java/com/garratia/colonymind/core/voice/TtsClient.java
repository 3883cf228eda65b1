/*
 * Turns a line of text into 16-bit mono samples with one blocking POST to the TTS service.
 * synthesize builds the request URL and JSON body from the four fields set at construction and
 * sends it through the shared client. It then decodes the raw body with toShorts and doubles the
 * sample count with upsample2x. A reply outside 2xx raises an exception instead of returning
 * audio, so callers get either samples or an error.
 */
package com.garratia.colonymind.core.voice;

import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.util.Http;
import com.garratia.colonymind.core.util.Json;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** ElevenLabs: text → PCM16LE 24 kHz → simple 2× upsample to 48 kHz. */
public final class TtsClient {
    private final String endpoint;
    private final String apiKey;
    private final String voiceId;
    private final String model;

    public TtsClient(String endpoint, String apiKey, String voiceId, String model) {
        this.endpoint = endpoint;
        this.apiKey = apiKey;
        this.voiceId = voiceId;
        this.model = model;
    }

    /** Synthesise {@code text} in {@code lang} (English when null). */
    public short[] synthesize(String text, Lang lang) throws Exception {
        // The voice id is added as a path segment, with a slash only when the endpoint lacks one,
        // and the query asks for raw 24 kHz PCM rather than a container format.
        String url = endpoint + (endpoint.endsWith("/") ? "" : "/") + voiceId + "?output_format=pcm_24000";
        // language_code pins pronunciation to the given language instead of relying on auto-detect.
        String langCode = lang == null ? "en" : lang.code();
        String body = "{\"text\":" + Json.str(text) + ",\"model_id\":" + Json.str(model)
                + ",\"language_code\":" + Json.str(langCode)
                + ",\"voice_settings\":{\"stability\":0.5,\"similarity_boost\":0.75}}";
        HttpRequest req = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30))
                .header("xi-api-key", apiKey).header("Content-Type", "application/json")
                .header("Accept", "audio/pcm")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        HttpResponse<byte[]> resp = Http.CLIENT.send(req, HttpResponse.BodyHandlers.ofByteArray());
        // Any status outside 200–299 fails, and the error text is cut to 200 characters so a large
        // body does not flood the message.
        if (resp.statusCode() / 100 != 2) {
            String err = new String(resp.body(), StandardCharsets.UTF_8);
            throw new RuntimeException("TTS " + resp.statusCode() + ": "
                    + err.substring(0, Math.min(200, err.length())));
        }
        return upsample2x(toShorts(resp.body()));
    }

    private static short[] toShorts(byte[] le) {
        short[] out = new short[le.length / 2];
        for (int i = 0; i < out.length; i++) {
            // Each pair is little-endian: the low byte is masked to 0–255 while the high byte
            // keeps its sign, so bytes 0x34,0x12 give 4660 and 0xFF,0xFF give -1. An odd trailing
            // byte is dropped by the length/2 sizing.
            out[i] = (short) ((le[i * 2] & 0xFF) | (le[i * 2 + 1] << 8));
        }
        return out;
    }

    private static short[] upsample2x(short[] in) {
        if (in.length == 0) return in;
        short[] out = new short[in.length * 2];
        for (int i = 0; i < in.length; i++) {
            // Each sample is followed by the midpoint to its successor, and the last one pairs
            // with itself, so [100, 200] becomes [100, 150, 200, 200]. The sum is taken in int, so
            // it cannot overflow before halving.
            short a = in[i], b = (i + 1 < in.length) ? in[i + 1] : a;
            out[i * 2] = a;
            out[i * 2 + 1] = (short) ((a + b) / 2);
        }
        return out;
    }
}
