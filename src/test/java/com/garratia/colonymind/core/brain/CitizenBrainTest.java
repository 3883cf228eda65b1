package com.garratia.colonymind.core.brain;

import com.garratia.colonymind.core.graph.EdgeType;
import com.garratia.colonymind.core.graph.KnowledgeEdge;
import com.garratia.colonymind.core.graph.KnowledgeNode;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.perception.Percept;
import com.garratia.colonymind.core.perception.PerceptType;
import com.garratia.colonymind.core.rag.RecalledFact;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CitizenBrainTest {

    /** A dark_oak colonist of colony 1 attacked by a zombie, as PerceptionHandlers feeds it. */
    static CitizenBrain attacked(String id, long... times) {
        CitizenBrain b = CitizenBrain.create(id, "dark_oak");
        for (long t : times) {
            b.perceive(new Percept(PerceptType.WAS_ATTACKED, t)
                    .subject("mob:zombie", NodeType.CREATURE, "a zombie", "un zombie")
                    .place("colony:1", "Colony 1").intensity(0.95));
        }
        return b;
    }

    static List<String> narratives(List<RecalledFact> facts) {
        return facts.stream().map(f -> f.narrative).toList();
    }

    @Test
    void perceivesAnAttackAndRecallsItInEnglishAndFrench() {
        CitizenBrain b = attacked("1:1", 1000);
        assertEquals("dark", b.styleId);
        assertNotNull(b.graph.edge(KnowledgeEdge.key("self", EdgeType.FEARS, "mob:zombie")));
        assertTrue(b.mood.valence < b.mood.baseline, "the attack darkens the mood");

        List<String> en = narratives(b.recall("danger zombie", 1001, 5, Lang.EN));
        assertTrue(en.contains("You fear a zombie."), en::toString);
        assertTrue(en.contains("You witnessed how you was attacked by a zombie."), en::toString);
        List<String> fr = narratives(b.recall("danger zombie", 1001, 5, Lang.FR));
        assertTrue(fr.contains("Tu crains un zombie."), fr::toString);
        assertTrue(fr.contains("Tu as été témoin : été attaqué par un zombie."), fr::toString);
    }

    @Test
    void tickDecaysOncePerIntervalAndPrunesOnlyWeakOneOffEdges() {
        CitizenBrain b = attacked("1:1", 0, 10);   // the fear edge is reinforced twice
        b.perceive(new Percept(PerceptType.SAW_CREATURE, 10).subject("mob:cow", NodeType.CREATURE, "a cow"));
        KnowledgeNode zombie = b.graph.node("mob:zombie");
        double salience = zombie.salience;

        b.tick(5999);                              // mood drifts, graph waits for the 6000 interval
        assertEquals(salience, zombie.salience);
        assertEquals(0L, b.lastMaintenance());

        b.tick(300_000);
        assertEquals(300_000L, b.lastMaintenance());
        assertTrue(zombie.salience < salience * 0.05, "salience halves every 48000 ticks");
        assertNull(b.graph.edge(KnowledgeEdge.key("self", EdgeType.KNOWS, "mob:cow")), "one-off weak edge pruned");
        assertNotNull(b.graph.edge(KnowledgeEdge.key("self", EdgeType.FEARS, "mob:zombie")), "reinforced edge kept");
        assertEquals(b.mood.baseline, b.mood.valence, 1e-6);
    }
}
