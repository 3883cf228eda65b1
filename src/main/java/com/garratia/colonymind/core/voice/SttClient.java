package com.garratia.colonymind.core.voice;

import com.garratia.colonymind.core.util.Http;
import com.garratia.colonymind.core.util.Json;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Speech-to-text (Mistral-style transcriptions): a multipart WAV upload, the text back. */
public final class SttClient {
    private final String endpoint;
    private final String apiKey;
    private final String model;

    public SttClient(String endpoint, String apiKey, String model) {
        this.endpoint = endpoint;
        this.apiKey = apiKey;
        this.model = model;
    }

    /** Transcribe a WAV clip; {@code langHint} ("en"/"fr") is sent as the language when set. */
    public String transcribe(byte[] wav, String langHint) throws Exception {
        String boundary = "----colonymind" + Long.toHexString(System.nanoTime());
        ByteArrayOutputStream body = new ByteArrayOutputStream(wav.length + 512);
        write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"speech.wav\"\r\n"
                + "Content-Type: audio/wav\r\n\r\n");
        body.write(wav);
        write(body, "\r\n");
        field(body, boundary, "model", model);
        if (langHint != null && !langHint.isBlank()) field(body, boundary, "language", langHint);
        write(body, "--" + boundary + "--\r\n");

        HttpRequest req = HttpRequest.newBuilder(URI.create(endpoint)).timeout(Duration.ofSeconds(30))
                .header("Authorization", "Bearer " + apiKey)
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();
        HttpResponse<String> resp = Http.CLIENT.send(req, HttpResponse.BodyHandlers.ofString());
        // On any non-2xx status the error body, cut to 200 chars, goes into the exception.
        if (resp.statusCode() / 100 != 2) {
            String err = resp.body() == null ? "" : resp.body();
            throw new RuntimeException("STT " + resp.statusCode() + ": " + err.substring(0, Math.min(200, err.length())));
        }
        return Json.asString(Json.dig(Json.parse(resp.body()), "text"));
    }

    private static void field(ByteArrayOutputStream out, String boundary, String name, String value) {
        write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + (value == null ? "" : value) + "\r\n");
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.UTF_8));
    }
}
