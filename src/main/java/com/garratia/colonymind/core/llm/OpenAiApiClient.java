package com.garratia.colonymind.core.llm;

import com.garratia.colonymind.core.util.Http;
import com.garratia.colonymind.core.util.Json;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/** Talks to any OpenAI-compatible chat-completions endpoint with a bearer API key. */
public final class OpenAiApiClient implements LlmClient {

    private final String endpoint;
    private final String apiKey;

    public OpenAiApiClient(String endpoint, String apiKey, int timeoutMs) {
        // A blank endpoint falls back to OpenAI; a base URL (".../v1") gets /chat/completions
        // appended, a full URL is kept.
        String e = endpoint == null || endpoint.isBlank() ? "https://api.openai.com/v1" : endpoint.trim();
        if (e.endsWith("/")) e = e.substring(0, e.length() - 1);
        this.endpoint = e.endsWith("/chat/completions") ? e : e + "/chat/completions";
        this.apiKey = apiKey;
    }

    @Override
    public String complete(LlmRequest r) throws Exception {
        // The system prompt and the user turn go as two messages; jsonOnly asks for JSON mode.
        String body = "{\"model\":" + Json.str(r.model)
                + ",\"max_tokens\":" + Math.max(1, r.maxTokens)
                + ",\"temperature\":" + safe(r.temperature)
                + ",\"messages\":[{\"role\":\"system\",\"content\":" + Json.str(r.system == null ? "" : r.system)
                + "},{\"role\":\"user\",\"content\":" + Json.str(r.user) + "}]"
                + (r.jsonOnly ? ",\"response_format\":{\"type\":\"json_object\"}" : "") + "}";
        HttpRequest req = HttpRequest.newBuilder(URI.create(endpoint))
                .timeout(Duration.ofMillis(r.timeoutMs))
                .header("content-type", "application/json")
                .header("authorization", "Bearer " + apiKey)
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build();
        HttpResponse<String> resp = Http.CLIENT.send(req, HttpResponse.BodyHandlers.ofString());
        if (resp.statusCode() / 100 != 2) {
            throw new RuntimeException("OpenAI API " + resp.statusCode() + ": " + truncate(resp.body()));
        }
        Object root;
        try {
            root = Json.parse(resp.body());
        } catch (Throwable t) {
            throw new RuntimeException("OpenAI API: malformed JSON: " + truncate(resp.body()));
        }
        // The reply text is read from choices[0].message.content.
        Object text = Json.dig(root, "choices", 0, "message", "content");
        if (text == null) throw new RuntimeException("OpenAI API: no text in response: " + truncate(resp.body()));
        return String.valueOf(text);
    }

    @Override
    public String describe() { return "OpenAI-compatible API @ " + endpoint; }

    /** NaN and Infinity have no JSON literal, so they are sent as 0.8 instead. */
    private static String safe(double d) { return (Double.isNaN(d) || Double.isInfinite(d)) ? "0.8" : String.valueOf(d); }
    private static String truncate(String s) { return s == null ? "" : (s.length() > 300 ? s.substring(0, 300) + "..." : s); }
}
