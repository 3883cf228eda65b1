/*
 * Sends one completion as a JSON POST to a Messages-style endpoint and returns the text of the
 * first content block. complete builds the body by concatenating Json.str-quoted values, sends it
 * through the shared Http.CLIENT, rejects any non-2xx status, then parses the reply and digs out
 * content[0].text. Every failure becomes a RuntimeException carrying at most 300 characters of the
 * response body.
 */
package com.garratia.colonymind.core.llm;

import com.garratia.colonymind.core.util.Http;
import com.garratia.colonymind.core.util.Json;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/** Talks to Anthropic's Messages API (or any compatible endpoint) with an API key. */
public final class AnthropicApiClient implements LlmClient {

    private final String endpoint;
    private final String apiKey;

    public AnthropicApiClient(String endpoint, String apiKey, int timeoutMs) {
        // A null or blank endpoint falls back to the public Messages URL, so describe always names
        // a concrete target.
        this.endpoint = endpoint == null || endpoint.isBlank()
                ? "https://api.anthropic.com/v1/messages" : endpoint;
        this.apiKey = apiKey;
    }

    @Override
    public String complete(LlmRequest r) throws Exception {
        // max_tokens is clamped to at least 1, so 0 or -5 both send 1. A null system prompt is
        // sent as an empty string, and the user text is the single user message.
        String body = "{\"model\":" + Json.str(r.model)
                + ",\"max_tokens\":" + Math.max(1, r.maxTokens)
                + ",\"temperature\":" + safe(r.temperature)
                + ",\"system\":" + Json.str(r.system == null ? "" : r.system)
                + ",\"messages\":[{\"role\":\"user\",\"content\":" + Json.str(r.user) + "}]}";
        HttpRequest req = HttpRequest.newBuilder(URI.create(endpoint))
                .timeout(Duration.ofMillis(r.timeoutMs))
                .header("content-type", "application/json")
                .header("x-api-key", apiKey)
                .header("anthropic-version", "2023-06-01")
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build();
        HttpResponse<String> resp = Http.CLIENT.send(req, HttpResponse.BodyHandlers.ofString());
        // Integer division groups status codes by their hundreds digit: 200 through 299 give 2,
        // and anything else throws.
        if (resp.statusCode() / 100 != 2) {
            throw new RuntimeException("Anthropic API " + resp.statusCode() + ": " + truncate(resp.body()));
        }
        Object root;
        try {
            root = Json.parse(resp.body());
        } catch (Throwable t) {
            throw new RuntimeException("Anthropic API: malformed JSON: " + truncate(resp.body()));
        }
        // Only the first content block is read, so a reply whose first block has no text fails
        // here even if later blocks carry text.
        Object text = Json.dig(root, "content", 0, "text");
        if (text == null) throw new RuntimeException("Anthropic API: no text in response: " + truncate(resp.body()));
        return String.valueOf(text);
    }

    @Override
    public String describe() { return "Anthropic API @ " + endpoint; }

    /**
     * JSON has no literal for NaN or infinity, so such temperatures are sent as 0.8, which matches
     * LlmConfig's default.
     */
    private static String safe(double d) { return (Double.isNaN(d) || Double.isInfinite(d)) ? "0.8" : String.valueOf(d); }
    private static String truncate(String s) { return s == null ? "" : (s.length() > 300 ? s.substring(0, 300) + "..." : s); }
}
