package com.garratia.colonymind.core.decision;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.perception.Percept;
import com.garratia.colonymind.core.perception.PerceptType;
import com.garratia.colonymind.core.personality.Trait;
import com.garratia.colonymind.core.util.Rng;
import org.junit.jupiter.api.Test;

import static com.garratia.colonymind.core.decision.BehaviorPlan.ThreatResponse.*;
import static org.junit.jupiter.api.Assertions.*;

class DecisionEngineTest {

    private static CitizenBrain brain(String id, double bravery) {
        CitizenBrain b = CitizenBrain.create(id, "dark_oak");
        b.personality.quirks.clear();
        b.personality.set(Trait.BRAVERY, bravery);
        return b;
    }

    private static void attack(CitizenBrain b, long t) {
        b.perceive(new Percept(PerceptType.WAS_ATTACKED, t)
                .subject("mob:zombie", NodeType.CREATURE, "a zombie").place("place:mine", "the deep mine").intensity(0.95));
    }

    @Test
    void avoidsTheFearedAndItsHauntsAndSeeksTheFriend() {
        CitizenBrain b = brain("1:1", 0.5);
        attack(b, 100);
        b.perceive(new Percept(PerceptType.RECEIVED_GIFT, 110).subject("person:alice", NodeType.PERSON, "Alice").intensity(0.8));

        BehaviorPlan plan = DecisionEngine.decide(b, 120, new Rng(1));
        BehaviorPlan.Pull zombie = plan.topAvoid();
        assertEquals("mob:zombie", zombie.nodeId);
        BehaviorPlan.Pull mine = plan.avoid.stream().filter(p -> p.nodeId.equals("place:mine")).findFirst().orElseThrow();
        assertEquals("the deep mine", mine.label);
        assertEquals(zombie.strength * 0.5, mine.strength, 1e-9);
        assertEquals("person:alice", plan.topSeek().nodeId);
        assertEquals("Alice", plan.topSeek().label);
        assertTrue(plan.alertness > 0.15 + 0.6 * 0.1, "the danger memory raises alertness");
    }

    @Test
    void courageAgainstDreadGivesFightFreezeOrFlee() {
        assertEquals(FIGHT, DecisionEngine.threatResponse(brain("1:1", 1.0), "mob:zombie"));
        // courage 0.54 - arousal 0.2 x 0.2 = 0.5 against an innate dread of 0.5
        assertEquals(FREEZE, DecisionEngine.threatResponse(brain("1:2", 0.54), "mob:zombie", 0.5));
        CitizenBrain scared = brain("1:3", 0.3);
        assertEquals(FIGHT, DecisionEngine.threatResponse(scared, "mob:zombie", 0.0));
        attack(scared, 100);                                  // a FEARS edge now adds dread
        assertEquals(FLEE, DecisionEngine.threatResponse(scared, "mob:zombie", 0.0));
    }
}
