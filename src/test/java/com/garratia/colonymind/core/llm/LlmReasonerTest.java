/*
 * Walks LlmReasoner's three steps on a citizen just attacked by a zombie. buildRequest turns the
 * brain and a scene into prompts, parse turns a model reply into an LlmOutcome, and apply writes
 * that outcome into the brain and a BehaviorPlan. The canned reply covers two-language speech,
 * mood, beliefs, trait nudges, avoid and seek lists and an intent, with junk entries mixed in. The
 * last test turns off the dialogue, belief and trait features to see what apply still changes.
 */
package com.garratia.colonymind.core.llm;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.decision.BehaviorPlan;
import com.garratia.colonymind.core.graph.EdgeType;
import com.garratia.colonymind.core.graph.KnowledgeEdge;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.perception.Percept;
import com.garratia.colonymind.core.perception.PerceptType;
import com.garratia.colonymind.core.personality.Trait;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class LlmReasonerTest {

    /**
     * The reply sits inside a json code fence and holds junk on purpose: a bare 7 among the
     * beliefs, an unknown trait name, an empty avoid label and a seek label that matches no node.
     */
    private static final String REPLY = "```json\n{\"speech_en\":\"I hate zombies\",\"speech_fr\":\"Je d\u00e9teste les zombies\","
            + "\"mood_shift\":-0.8,\"beliefs\":[{\"about_en\":\"a zombie\",\"about_fr\":\"un zombie\",\"relation\":\"resents\","
            + "\"valence\":-0.9,\"note_en\":\"it bit me\"},{\"about_en\":\"The Old Well\",\"relation\":\"wants\",\"valence\":0.5},7],"
            + "\"trait_nudges\":{\"bravery\":0.5,\"nonsense\":1},\"avoid\":[\"A Zombie\",\"\"],\"seek\":[\"nobody known\"],"
            + "\"intent\":\"hide\"}\n```";

    /**
     * A fresh brain for citizen 1:1 that has perceived a strong zombie attack at tick 100, so its
     * graph already holds the zombie node and a fear of it.
     */
    private static CitizenBrain attacked() {
        CitizenBrain b = CitizenBrain.create("1:1", "dark_oak");
        b.perceive(new Percept(PerceptType.WAS_ATTACKED, 100)
                .subject("mob:zombie", NodeType.CREATURE, "a zombie", "un zombie").intensity(0.95));
        return b;
    }

    /**
     * API mode with a fixed model name; the language decides which speech text and which memory
     * phrasing are used.
     */
    private static LlmConfig cfg(Lang lang) {
        LlmConfig c = new LlmConfig();
        c.mode = LlmConfig.Mode.API;
        c.apiModel = "model-x";
        c.language = lang;
        return c;
    }

    @Test
    void buildParseApplyTurnsTheReplyIntoSpeechBeliefsDriftAndPulls() {
        CitizenBrain b = attacked();
        LlmConfig cfg = cfg(Lang.FR);
        // Tick 150 follows the attack. The dark_oak style shows as culture dark, and with French
        // chosen the memory lines come out in French while the scene text stays as given.
        LlmRequest req = LlmReasoner.buildRequest(b, "Alice", "a zombie at night", 150, cfg);
        assertTrue(req.system.contains("Name: Alice\nCulture: dark\n"));
        assertTrue(req.user.contains("- Tu crains un zombie. (feeling "), req.user);
        assertTrue(req.user.contains("Right now: a zombie at night"));
        assertEquals("model-x", req.model);
        assertTrue(req.jsonOnly);

        // parse reads through the code fence; speech holds the English text here, and apply later
        // picks the French one for a French config.
        LlmOutcome out = LlmReasoner.parse(REPLY);
        assertEquals("I hate zombies", out.speech);
        assertEquals(-0.8, out.moodShift);
        // Only two beliefs survive, because the bare 7 is not an object.
        assertEquals(2, out.beliefs.size());
        assertEquals("hide", out.intent);
        // The empty label is dropped, and the remaining label keeps its case as written.
        assertEquals(List.of("A Zombie"), out.avoid);

        double bravery = b.personality.get(Trait.BRAVERY);
        double valence = b.mood.valence;
        BehaviorPlan plan = new BehaviorPlan();
        // Applied at tick 160 with the French config, so the utterance is the French speech and is
        // flagged as coming from the LLM.
        LlmReasoner.apply(b, plan, out, 160, cfg);
        assertEquals("Je d\u00e9teste les zombies", plan.utterance);
        assertTrue(plan.utteranceFromLlm);
        assertTrue(b.mood.valence < valence);
        // A bravery nudge of 0.5 raises the trait by 0.05, capped at 1.
        assertEquals(Math.min(1.0, bravery + 0.05), b.personality.get(Trait.BRAVERY), 1e-9);
        // The first belief grounds into the known zombie, the second makes a new concept.
        KnowledgeEdge resents = b.graph.edge(KnowledgeEdge.key("self", EdgeType.RESENTS, "mob:zombie"));
        assertEquals("llm-reflection", resents.provenance);
        assertEquals("it bit me", b.graph.node("mob:zombie").attributes.get("insight:en"));
        // A label with no known node becomes a CONCEPT node whose id is llm: plus the label
        // lowercased with spaces as underscores, so The Old Well gives llm:the_old_well.
        assertEquals(NodeType.CONCEPT, b.graph.node("llm:the_old_well").type);
        assertNotNull(b.graph.edge(KnowledgeEdge.key("self", EdgeType.WANTS, "llm:the_old_well")));
        // Labels ground case-insensitively into known nodes; an unknown label is dropped.
        assertEquals("mob:zombie", plan.topAvoid().nodeId);
        // The avoid pull toward the grounded zombie node carries strength 0.4.
        assertEquals(0.4, plan.topAvoid().strength);
        assertTrue(plan.seek.isEmpty());
    }

    @Test
    void parseFillsLanguagesFromEachOtherAndGivesEmptyOnBadText() {
        // A reply using the plain speech key fills both languages with the same text, and a
        // French-only speech is copied into English.
        LlmOutcome legacy = LlmReasoner.parse("{\"speech\":\"Hello\"}");
        assertEquals("Hello", legacy.speechEn);
        assertEquals("Hello", legacy.speechFr);
        LlmOutcome frOnly = LlmReasoner.parse("{\"speech_fr\":\"Bonjour\",\"mood_shift\":\"sad\"}");
        assertEquals("Bonjour", frOnly.speechEn);
        // A mood_shift that is not a number reads as 0.
        assertEquals(0.0, frOnly.moodShift);
        assertFalse(LlmReasoner.parse("{\"intent\":\"hide\"}").empty()); // a bare decision still counts

        // Null, text with no JSON, braces in the wrong order and a missing value all parse to an
        // empty outcome instead of throwing.
        for (String bad : new String[]{null, "no json here", "} {", "{\"speech\": }"}) {
            assertTrue(LlmReasoner.parse(bad).empty(), String.valueOf(bad));
        }
    }

    @Test
    void applyHonoursFeatureTogglesButAlwaysMovesTheMood() {
        CitizenBrain b = attacked();
        LlmConfig cfg = cfg(Lang.EN);
        cfg.featureDialogue = false;
        cfg.featureBeliefs = false;
        cfg.featureTraitDrift = false;
        // These counts are taken before apply, to show that the graph and bravery stay unchanged
        // while the mood still drops.
        int edges = b.graph.edgeCount();
        double bravery = b.personality.get(Trait.BRAVERY);
        double valence = b.mood.valence;

        BehaviorPlan plan = new BehaviorPlan();
        LlmReasoner.apply(b, plan, LlmReasoner.parse(REPLY), 160, cfg);
        assertNull(plan.utterance);
        assertEquals(edges, b.graph.edgeCount());
        assertEquals(bravery, b.personality.get(Trait.BRAVERY));
        assertTrue(b.mood.valence < valence);
    }
}
