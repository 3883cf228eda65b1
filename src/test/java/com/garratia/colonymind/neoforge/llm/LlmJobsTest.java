/*
 * Tests the LLM-backed features against one ServiceStub shared by the whole class, started on a
 * free port before all tests and stopped after them. Each test writes its config files into a new
 * run dir before the host starts, so the mod reads them on load. The tests act through console
 * commands and ticks and use HostHarness.await for answers that arrive from worker threads. The
 * reflection test instead inspects BrainStore brains directly between single ticks.
 */
package com.garratia.colonymind.neoforge.llm;

import static com.garratia.colonymind.neoforge.host.HostHarness.assertHas;
import static com.garratia.colonymind.neoforge.host.HostHarness.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.graph.EdgeType;
import com.garratia.colonymind.core.graph.KnowledgeEdge;
import com.garratia.colonymind.core.graph.KnowledgeNode;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.llm.LlmConfig;
import com.garratia.colonymind.neoforge.host.HostHarness;
import com.garratia.colonymind.neoforge.store.BrainStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.services.ServiceStub;

/**
 * /colonymind llm, the colonists' LLM consult, /colonymind talk and @Name chat through the server host, against
 * the service stand-in.
 */
class LlmJobsTest {

    private static ServiceStub stub;
    private static String base;

    @BeforeAll
    static void startServices() {
        // Port 0 lets the stub choose a free port; base is built from the port it actually got.
        stub = ServiceStub.start(0);
        base = "http://127.0.0.1:" + stub.port();
    }

    @AfterAll
    static void stopServices() {
        stub.stop();
    }

    /** A host whose config dir holds the given LLM / voice config files (null: none). */
    private static HostHarness host(String llmJson, String voiceJson) throws IOException {
        Path dir = HostHarness.newRunDir();
        Files.createDirectories(dir.resolve("config"));
        // A null argument writes no file, leaving the mod to create that config itself on start.
        if (llmJson != null) Files.writeString(dir.resolve("config/colonymind-llm.json"), llmJson);
        if (voiceJson != null) Files.writeString(dir.resolve("config/colonymind-voice.json"), voiceJson);
        return HostHarness.start(dir, "medieval", true);
    }

    private String conversation(int cooldownMs) {
        // A conversation-only voice config in API mode aimed at the stub's messages endpoint; only
        // the per-player cooldown in milliseconds varies between callers.
        return "{\"enabled\":true,\"conv_mode\":\"API\",\"conv_apiEndpoint\":\"" + base + "/v1/messages\","
                + "\"conv_apiKey\":\"sk-stub\",\"conv_apiModel\":\"m\",\"perPlayerCooldownMs\":" + cooldownMs + "}";
    }

    @Test
    void llmTestReachesEachBackendAndReportsWhatFails() throws IOException {
        HostHarness h = host("{\"enabled\":true,\"mode\":\"API\",\"provider\":\"ANTHROPIC\",\"apiEndpoint\":\""
                + base + "/v1/messages\",\"apiKey\":\"sk-stub-1234\"}", null);
        assertHas(h.run("/colonymind llm test"), "Testing LLM connection...");
        // The test command answers later from another thread, so await polls for up to 10 s.
        assertHas(h.await("LLM OK", 10_000), "LLM OK: ok");

        // Each backend switch copies the live config, changes some fields and installs it with
        // setConfig, with no command involved.
        LlmConfig c = LlmService.config().copy();
        c.provider = LlmConfig.Provider.OPENAI;
        c.apiEndpoint = base + "/v1";
        LlmService.setConfig(c);
        h.run("/colonymind llm test");
        assertHas(h.await("LLM OK", 10_000), "LLM OK: ok");
        // The OpenAI provider with base plus /v1 as endpoint must reach the chat completions path
        // on the stub.
        assertTrue(stub.requests().contains("[services] POST /v1/chat/completions -> 200"));

        c = LlmService.config().copy();
        c.mode = LlmConfig.Mode.CLI;
        // The CLI path is resolved against the working dir to an absolute, normalized script path;
        // the CLI run gets a longer 20 s wait.
        c.cliPath = Path.of("../../../stubs/bin/claude").toAbsolutePath().normalize().toString();
        LlmService.setConfig(c);
        h.run("/colonymind llm test");
        assertHas(h.await("LLM OK", 20_000), "LLM OK: ok");

        // Starting and at once stopping a stub leaves a port with nothing listening, so the API
        // call fails with a ConnectException.
        ServiceStub gone = ServiceStub.start(0);
        gone.stop();
        c = LlmService.config().copy();
        c.mode = LlmConfig.Mode.API;
        c.apiEndpoint = "http://127.0.0.1:" + gone.port() + "/v1/messages";
        LlmService.setConfig(c);
        h.run("/colonymind llm test");
        assertHas(h.await("LLM error", 10_000), "LLM error: java.net.ConnectException");

        h.run("/colonymind llm off");
        c = LlmService.config().copy();
        c.apiKey = "";
        LlmService.setConfig(c);
        // With an empty key, enabling still succeeds but reports the config as not usable, and
        // status shows the empty key.
        assertHas(h.run("/colonymind llm on"), "LLM enabled (usable=false)");
        assertHas(h.run("/colonymind llm status"), "key= usable=false");
    }

    @Test
    void tickingCitizensReflectThroughTheLlm() throws Exception {
        HostHarness h = host("{\"enabled\":true,\"mode\":\"API\",\"apiEndpoint\":\"" + base
                + "/v1/messages\",\"apiKey\":\"sk-stub\"}", null);
        BrainStore store = BrainStore.get(h.host.server());
        StringBuilder printed = new StringBuilder();
        KnowledgeEdge reflected = null;
        String who = null;
        // valence[id] holds colonist id's mood just before each tick, so a change can be credited
        // to the tick it happened in.
        double[] valence = new double[5];
        double shift = 0;
        // One tick at a time, so the consult's outcome is seen in the tick it is applied in.
        for (int t = 0; t < 3000 && reflected == null; t++) {
            for (int id = 1; id <= 4; id++) {
                // A brain that does not exist yet counts as valence 0.
                valence[id] = store.peek("1:" + id) == null ? 0 : store.peek("1:" + id).mood.valence;
            }
            printed.append(text(h.tick(1))).append('\n');
            // The short sleep gives worker threads time to finish a consult between ticks.
            Thread.sleep(2);
            for (int id = 1; id <= 4 && reflected == null; id++) {
                CitizenBrain b = store.peek("1:" + id);
                if (b == null) continue;
                for (KnowledgeEdge e : b.graph.edges()) {
                    // Only edges with llm-reflection provenance count; the last such edge of the
                    // first brain that has one is kept, and every loop then stops.
                    if ("llm-reflection".equals(e.provenance)) {
                        reflected = e;
                        who = "1:" + id;
                        // The shift is the mood change over that single tick.
                        shift = b.mood.valence - valence[id];
                    }
                }
            }
        }
        assertNotNull(reflected, "no reflected belief after the consults:\n" + printed);
        // The stand-in turns the situation's "Wary of a zombie" into a fear of it.
        assertEquals(EdgeType.FEARS, reflected.type);
        assertEquals("a zombie", store.peek(who).graph.node(reflected.toId).label);
        // The bubble may start with one of two mood phrases, but the line itself must begin with
        // I.
        assertTrue(printed.toString().matches("(?s).*\\[bubble] \\w+: (It still troubles me\\. |It warms my heart\\. )?I .*"),
                printed::toString);
        // dump takes colony and citizen as two integers, so the colon in the id becomes a space.
        assertHas(h.run("/colonymind dump " + who.replace(':', ' ')), "You fear a zombie (heard from someone). [hearsay]");
        // The stand-in's mood shift (reflecting lifts the mood) landed with the beliefs.
        assertTrue(shift >= 0.09, "valence shift " + shift);
    }

    /** @Name chat then /colonymind talk: the conversation cooldown is kept per player across hosts in one JVM. */
    @Test
    void chatAndTalkAnswerThroughTheLlmWithTheFallbackWithinTheCooldown() throws IOException {
        // A 4000 ms cooldown, which the test waits out before talking.
        HostHarness h = host(null, conversation(4000));
        h.tick(40);
        assertHas(h.run("say @Alice where is the mine"), "Steve → Alice: where is the mine");
        assertHas(h.await("Alice: Where", 10_000), "[bubble] Alice: Where is the mine? ");
        // A second message inside the cooldown: the deterministic line, no call to the service.
        int asked = stub.requests().size();
        List<String> out = h.run("say @Alice the well is dry");
        // An unchanged request count proves the reply inside the cooldown never reached the
        // service.
        assertEquals(asked, stub.requests().size());
        assertTrue(text(out).matches("(?s).*Steve → Alice: the well is dry\n.*Alice: .*"), text(out));
        // The echoed-question form of the first answer is absent, so this reply was made locally.
        assertTrue(!text(out).contains("The well is dry?"), text(out));

        // Waiting the full 4000 ms cooldown lets the talk command reach the service again.
        h.host.waitMs(4000);
        assertHas(h.run("/colonymind talk 1 1 the mine is full of zombies"), "You → Colonist #1: the mine is full of zombies");
        assertHas(h.await("Colonist #1:", 10_000), "Colonist #1: The mine is full of zombies? ");
        CitizenBrain brain = BrainStore.get(h.host.server()).peek("1:1");
        // The talk line is stored as a RUMOR node whose id starts with rumor:talk: and whose label
        // is the raw message; a TOLD_BY edge from it carries the player's UUID as provenance.
        KnowledgeNode rumor = brain.graph.nodes().stream().filter(n -> n.type == NodeType.RUMOR && n.id.startsWith("rumor:talk:")).findFirst().orElseThrow();
        assertEquals("the mine is full of zombies", rumor.label);
        assertTrue(brain.graph.edges().stream().anyMatch(e -> e.fromId.equals(rumor.id) && e.type == EdgeType.TOLD_BY
                && h.host.player().getStringUUID().equals(e.provenance)));
    }
}
