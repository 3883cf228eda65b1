package com.garratia.colonymind.core.conversation;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.graph.EdgeType;
import com.garratia.colonymind.core.graph.KnowledgeEdge;
import com.garratia.colonymind.core.graph.KnowledgeNode;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.llm.LlmConfig;
import com.garratia.colonymind.core.llm.LlmRequest;
import com.garratia.colonymind.core.perception.Percept;
import com.garratia.colonymind.core.perception.PerceptType;
import com.garratia.colonymind.core.personality.Quirk;
import com.garratia.colonymind.core.personality.Trait;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ConversationEngineTest {

    private static CitizenBrain attacked() {
        CitizenBrain b = CitizenBrain.create("1:1", "dark_oak");
        b.perceive(new Percept(PerceptType.WAS_ATTACKED, 100)
                .subject("mob:zombie", NodeType.CREATURE, "a zombie", "un zombie").intensity(0.95));
        return b;
    }

    @Test
    void buildParseApplyLandsAClaimAsARumorWithABelief() {
        CitizenBrain b = attacked();
        b.personality.quirks.add(Quirk.GRUDGE_HOLDER);
        LlmConfig cfg = new LlmConfig();
        cfg.mode = LlmConfig.Mode.API;
        cfg.apiModel = "model-x";
        cfg.maxTokens = 100;

        LlmRequest req = ConversationEngine.buildRequest(b, "Alice", "Steve", "Is the zombie still around?",
                "near the mine", 150, cfg, 0.5);
        assertTrue(req.system.contains("Name: Alice\nCulture: dark\n"));
        assertTrue(req.system.contains("grudge holder, "));
        assertTrue(req.user.contains("- You fear a zombie.\n"), req.user);
        assertTrue(req.user.contains("Steve says to you: \"Is the zombie still around?\""));
        assertEquals("model-x", req.model);
        assertEquals(300, req.maxTokens);
        assertTrue(req.jsonOnly);

        ConversationReply reply = ConversationEngine.parse("Sure: {\"reply_en\":\" Stay away. \",\"reply_fr\":\"Reste loin.\","
                + "\"believed\":0.9,\"mood_shift\":-0.2,\"remember_en\":\"the mine is haunted\",\"remember_fr\":\"la mine est hant\u00e9e\"} ok?");
        assertEquals("Stay away.", reply.reply(false));
        assertEquals("Reste loin.", reply.reply(true));
        assertEquals(0.9, reply.believed);
        assertEquals(-0.2, reply.moodShift);

        b.personality.set(Trait.AGREEABLENESS, 1.0);   // a trusting colonist
        b.personality.set(Trait.OPENNESS, 0.0);
        double belief = ConversationEngine.apply(b, reply, "Steve", "p1", 160, 1.0);
        assertTrue(belief >= 0.5 && belief <= 1.0, "belief " + belief);
        KnowledgeNode rumor = b.graph.node("rumor:talk:p1:160");
        assertEquals(NodeType.RUMOR, rumor.type);
        assertEquals("la mine est hant\u00e9e", rumor.attributes.get("label:fr"));
        assertTrue(rumor.confidence <= belief * 0.7 + 1e-9);
        assertEquals("p1", b.graph.edge(KnowledgeEdge.key(rumor.id, EdgeType.TOLD_BY, "person:player:p1")).provenance);
        assertEquals("p1", b.graph.edge(KnowledgeEdge.key("self", EdgeType.HEARD_ABOUT, rumor.id)).provenance);
        assertNotNull(b.graph.edge(KnowledgeEdge.key("self", EdgeType.KNOWS, "person:player:p1")));
    }

    @Test
    void parseToleratesFreeTextBrokenJsonAndWrongTypes() {
        ConversationReply free = ConversationEngine.parse("  just words  ");
        assertEquals("just words", free.replyEn);
        assertEquals("just words", free.replyFr);

        ConversationReply broken = ConversationEngine.parse("{\"reply_en\": oops}");
        assertFalse(broken.valid());
        assertEquals(0.5, broken.believed);

        ConversationReply frOnly = ConversationEngine.parse("{\"reply_fr\":\"Salut\",\"believed\":\"yes\",\"mood_shift\":5}");
        assertEquals("Salut", frOnly.reply(false));
        assertEquals(0.5, frOnly.believed);
        assertEquals(1.0, frOnly.moodShift);
        assertEquals(0.0, ConversationEngine.apply(attacked(), frOnly, "Steve", "p1", 200), "nothing to remember");
    }

    @Test
    void aClaimAgainstFirsthandKnowledgeIsCrushedAndAMatchingOneCorroborated() {
        CitizenBrain b = attacked();                    // the zombie node has negative valence
        double unknown = Credulity.believe(b, "rumor:new", 0.8, 1.0);
        double contradicts = Credulity.believe(b, "mob:zombie", 0.8, 1.0);
        double agrees = Credulity.believe(b, "mob:zombie", -0.8, 1.0);
        assertTrue(contradicts < unknown * 0.25, contradicts + " vs " + unknown);
        assertTrue(agrees > unknown);
        assertTrue(Credulity.believe(b, "rumor:new", 0.8, 0.0) < unknown, "less trust, less belief");
    }
}
