/*
 * Exercises the Anthropic and OpenAI HTTP clients and the CLI client end to end. The HTTP clients
 * post to a local service stub that is started once for the class and stopped after it. The CLI
 * client runs a script from the stubs folder. Each test sends a fixed probe or chat prompt, checks
 * the returned text, and then forces a failure to pin the exception message format. A throwaway
 * HTTP server also returns HTML or an empty object, to check how bad bodies are reported.
 */
package com.garratia.colonymind.core.llm;

import com.garratia.colonymind.core.util.Json;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.services.ServiceStub;

import java.net.InetSocketAddress;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The three LLM backends against the service stand-in and the claude CLI stand-in. */
class LlmBackendServiceTest {

    /**
     * Shared by every test; its requests() log holds one line per handled call, showing method,
     * path and status.
     */
    private static ServiceStub stub;
    private static String base;

    @BeforeAll
    static void start() {
        // Port 0 lets the stub bind any free port, and base is built from whichever port it got.
        stub = ServiceStub.start(0);
        base = "http://127.0.0.1:" + stub.port();
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    /**
     * The probe asks for the literal reply ok, which each backend must hand back unchanged; the
     * request also carries a 20000 timeout.
     */
    private static LlmRequest probe() {
        return new LlmRequest("You are a test probe. Reply with exactly: ok", "Say ok.").model("m").timeout(20000);
    }

    /**
     * Wraps a player's line in a prompt that asks for compact JSON with a reply_en field, which
     * the Anthropic test then parses.
     */
    private static LlmRequest talk(String message) {
        return new LlmRequest("Reply ONLY as compact JSON: {\"reply_en\":\"...\"}",
                "Bob says to you: \"" + message + "\"\nReply with the JSON only.").model("m");
    }

    @Test
    void anthropicSendsThePromptAndReadsContentText() throws Exception {
        AnthropicApiClient c = new AnthropicApiClient(base + "/v1/messages", "sk-test", 5000);
        assertEquals("ok", c.complete(probe()));
        String reply = c.complete(talk("the well is dry"));
        assertEquals("The well is dry? I'll keep it in mind.", Json.dig(Json.parse(reply), "reply_en"));
        // The log line confirms the client hit /v1/messages and got a 200.
        assertTrue(stub.requests().contains("[services] POST /v1/messages -> 200"));

        // An empty API key makes the stub answer 401, and the client puts that status first in its
        // exception message.
        Exception e = assertThrows(RuntimeException.class,
                () -> new AnthropicApiClient(base + "/v1/messages", "", 5000).complete(probe()));
        assertTrue(e.getMessage().startsWith("Anthropic API 401: "), e.getMessage());
    }

    @Test
    void openAiAppendsTheRouteToABaseUrlAndReadsTheChoice() throws Exception {
        // The base URL ends in /v1/, yet the stub logs /v1/chat/completions, so the route is
        // joined without a doubled slash; the failure case below uses /v1 with no slash and a key
        // of one space, which also gets 401.
        OpenAiApiClient c = new OpenAiApiClient(base + "/v1/", "sk-test", 5000);
        assertEquals("ok", c.complete(probe()));
        assertTrue(stub.requests().contains("[services] POST /v1/chat/completions -> 200"));

        Exception e = assertThrows(RuntimeException.class,
                () -> new OpenAiApiClient(base + "/v1", " ", 5000).complete(probe()));
        assertTrue(e.getMessage().startsWith("OpenAI API 401: "), e.getMessage());
    }

    @Test
    void malformedOrEmptyBodiesThrow() throws Exception {
        // A second server on a free port answers 200 on every path: paths containing empty get {}
        // and all others get HTML, so parsing fails rather than the HTTP status.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            byte[] b = (ex.getRequestURI().getPath().contains("empty") ? "{}" : "<html>oops").getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        bad.start();
        try {
            String at = "http://127.0.0.1:" + bad.getAddress().getPort();
            assertTrue(assertThrows(RuntimeException.class, () -> new AnthropicApiClient(at + "/x", "k", 5000)
                    .complete(probe())).getMessage().startsWith("Anthropic API: malformed JSON: <html>"));
            assertTrue(assertThrows(RuntimeException.class, () -> new AnthropicApiClient(at + "/empty", "k", 5000)
                    .complete(probe())).getMessage().startsWith("Anthropic API: no text"));
            assertTrue(assertThrows(RuntimeException.class, () -> new OpenAiApiClient(at + "/x", "k", 5000)
                    .complete(probe())).getMessage().startsWith("OpenAI API: malformed JSON"));
            assertTrue(assertThrows(RuntimeException.class, () -> new OpenAiApiClient(at + "/empty", "k", 5000)
                    .complete(probe())).getMessage().startsWith("OpenAI API: no text"));
        } finally {
            // Stopped in finally with no delay, so a failed assertion does not leave the port
            // bound.
            bad.stop(0);
        }
    }

    @Test
    void cliRunsTheExecutableAndReadsResult() throws Exception {
        String cli = Path.of("../stubs/bin/claude").toAbsolutePath().normalize().toString();
        ClaudeCliClient c = new ClaudeCliClient(cli, "anthropic/claude-haiku-4.5", "--verbose");
        assertEquals("ok", c.complete(probe()));
        // A prompt the stand-in cannot answer: exit 1 with nothing on stdout.
        Exception e = assertThrows(RuntimeException.class, () -> c.complete(new LlmRequest("", "hi")));
        assertEquals("claude CLI produced no output (exit 1)", e.getMessage());
        // A missing executable surfaces as an IOException, unlike the RuntimeException raised for
        // an empty reply.
        assertThrows(java.io.IOException.class, () -> new ClaudeCliClient("/nonexistent/claude", null, null).complete(probe()));
    }
}
