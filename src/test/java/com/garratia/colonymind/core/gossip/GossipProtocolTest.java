/*
 * Checks that gossip carries one citizen's belief into another's knowledge graph. The speaker
 * first perceives a zombie attack, then gossipTo hands facts to a listener who already trusts the
 * speaker at 0.5. The test then reads back the report, the listener's hearsay node and edges, and
 * what the listener recalls.
 */
package com.garratia.colonymind.core.gossip;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.graph.EdgeType;
import com.garratia.colonymind.core.graph.KnowledgeEdge;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.perception.Percept;
import com.garratia.colonymind.core.perception.PerceptType;
import com.garratia.colonymind.core.personality.Trait;
import com.garratia.colonymind.core.util.Rng;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GossipProtocolTest {

    @Test
    void passesABeliefWithProvenanceAndCapsItsConfidenceByTrust() {
        CitizenBrain speaker = CitizenBrain.create("1:1", "dark_oak");
        // Quirks are cleared so only the traits set here shape what gets told, which lets the
        // report expect zero distortions.
        speaker.personality.quirks.clear();
        speaker.personality.set(Trait.HONESTY, 1.0);      // no distortion
        speaker.personality.set(Trait.GOSSIPINESS, 1.0);  // tells up to three facts
        speaker.perceive(new Percept(PerceptType.WAS_ATTACKED, 100)
                .subject("mob:zombie", NodeType.CREATURE, "a zombie", "un zombie").intensity(0.95));

        CitizenBrain listener = CitizenBrain.create("1:2", "dark_oak");
        listener.personality.set(Trait.AGREEABLENESS, 1.0);
        // The listener's TRUSTS edge toward the speaker's person node gets weight 0.5, the trust
        // factor that scales the confidence of anything heard from that speaker.
        listener.graph.addOrReinforce("self", EdgeType.TRUSTS, "person:1:1", 0, 0, 0).weight = 0.5;

        // A fixed seed of 3 makes the random draws repeat, so the report's counts are the same on
        // every run.
        GossipReport r = speaker.gossipTo(listener, 200, new Rng(3));
        assertTrue(r.happened());
        assertEquals(0, r.distorted);
        assertTrue(r.adopted >= 1, r.sharedFacts::toString);
        assertTrue(r.sharedFacts.contains("Gossip: that a zombie is dangerous (believed)"), r.sharedFacts::toString);

        // Hearsay node: confidence capped at told confidence (1.0) x trust (0.5) x 0.8.
        assertTrue(listener.graph.node("mob:zombie").confidence <= 0.4 + 1e-9);
        // The TOLD_BY edge and the FEARS edge both carry the speaker's id 1:1 as provenance, so
        // the listener's graph records who the belief came from.
        KnowledgeEdge told = listener.graph.edge(KnowledgeEdge.key("mob:zombie", EdgeType.TOLD_BY, "person:1:1"));
        assertEquals("1:1", told.provenance);
        KnowledgeEdge fear = listener.graph.edge(KnowledgeEdge.key("self", EdgeType.FEARS, "mob:zombie"));
        assertEquals("1:1", fear.provenance);
        // The fear edge must stay at or below 0.375, a tighter bound than the 0.4 on the zombie
        // node itself.
        assertTrue(fear.confidence <= 0.375 + 1e-9);
        // The attack event reaches the listener as a rumor, and recall marks it as hearsay.
        assertTrue(listener.graph.nodes().stream().anyMatch(n -> n.type == NodeType.RUMOR));
        // Recall one tick after the gossip must phrase the fear as hearsay in English.
        assertTrue(listener.recall("zombie", 201, 6, Lang.EN).stream()
                .anyMatch(f -> f.narrative.equals("You fear a zombie (heard from someone).")));
    }
}
