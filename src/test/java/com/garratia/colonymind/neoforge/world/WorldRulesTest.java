/*
 * Checks the rules the world tests rest on. CitizenSense.observe is called directly on hand-built
 * colony data with growing times. DecisionEngine's threat answer is compared with what
 * BehaviorDriver then does in the host world. Witnessed-edge weights are compared after a light
 * and a heavy hit. The first two tests need no host; the last two start one and read its console
 * lines and BrainStore.
 */
package com.garratia.colonymind.neoforge.world;

import static com.garratia.colonymind.neoforge.host.HostHarness.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.decision.BehaviorPlan;
import com.garratia.colonymind.core.decision.DecisionEngine;
import com.garratia.colonymind.core.graph.EdgeType;
import com.garratia.colonymind.core.graph.KnowledgeEdge;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.perception.Percept;
import com.garratia.colonymind.core.perception.PerceptType;
import com.garratia.colonymind.core.personality.Trait;
import com.garratia.colonymind.neoforge.bridge.CitizenSense;
import com.garratia.colonymind.neoforge.event.BehaviorDriver;
import com.garratia.colonymind.neoforge.host.HostHarness;
import com.garratia.colonymind.neoforge.store.BrainStore;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.buildings.Building;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import java.util.Collection;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;
import stubs.host.Console;
import stubs.host.World;

/** The rules the world jobs rest on: CitizenSense's baseline and request diff, flight, hurt intensity. */
class WorldRulesTest {

    @Test
    void citizenSenseRecordsABaselineFirstAndReportsOnlyLaterChanges() {
        Colony colony = new Colony(7, "Testville", "medieval");
        CitizenData d = new CitizenData(colony, 1, "Ann", true);
        d.job = "farmer";
        CitizenBrain brain = CitizenBrain.create("7:1", "medieval");
        // The first observe only records a baseline, so no job node appears until the job differs
        // at a later call.
        CitizenSense.observe(brain, d, colony, 10);
        assertNull(brain.graph.node("job:farmer"));
        d.job = "baker";
        CitizenSense.observe(brain, d, colony, 20);
        assertNotNull(brain.graph.node("job:baker"));
    }

    @Test
    void requestsAreDiffedByTheirText() {
        Colony colony = new Colony(8, "Testville", "medieval");
        CitizenData d = new CitizenData(colony, 1, "Ann", true);
        d.work = new Building(new BlockPos(1, 64, 1), "Bakery");
        // Keeps the list returned for this building; the later add and clear work only because
        // getOpenRequests hands back this same list.
        Collection<?> open = d.work.getOpenRequests(1);
        CitizenBrain brain = CitizenBrain.create("8:1", "medieval");
        CitizenSense.observe(brain, d, colony, 10);
        // The request's text is its identity: "16 Oak Log" becomes node request:16_oak_log.
        d.work.getOpenRequests(1).add(() -> Component.literal("16 Oak Log"));
        CitizenSense.observe(brain, d, colony, 20);
        // A third observe with the request unchanged must not count another observation.
        CitizenSense.observe(brain, d, colony, 30);
        var node = brain.graph.node("request:16_oak_log");
        assertEquals(1, node.observationCount); // made once, unchanged afterwards
        assertEquals("waiting on: 16 Oak Log", node.attributes.get("note"));
        open.clear();
        CitizenSense.observe(brain, d, colony, 40);
        // The request disappearing counts as a second observation of the same node.
        assertEquals(2, node.observationCount); // filled
    }

    @Test
    void onlyACitizenWhoseAnswerIsFleeWalksAway() {
        HostHarness h = HostHarness.start("medieval", true);
        EntityCitizen bobby = World.citizen(h.host, 3);
        Zombie zombie = (Zombie) h.host.level().allEntities().stream().filter(e -> e instanceof Zombie).findFirst().get();
        // Puts the zombie 3 blocks from Bobby along x so that reactToThreats has a zombie close
        // by.
        zombie.setPos(bobby.getX() + 3, bobby.getY(), bobby.getZ());
        for (double bravery : new double[] {1.0, 0.0}) {
            CitizenBrain brain = CitizenBrain.create("t:" + bravery, "medieval");
            // Quirks are cleared so that only the bravery value differs between the two runs.
            brain.personality.quirks.clear();
            brain.personality.set(Trait.BRAVERY, bravery);
            // A fear of something else, so the brave one's scan is not skipped.
            brain.perceive(new Percept(PerceptType.COLONY_RAIDED, 1).subject("concept:raid", NodeType.CONCEPT, "a raid"));
            // The engine's answer is computed on its own, then compared with whether
            // BehaviorDriver logged a walk for the same brain.
            BehaviorPlan.ThreatResponse answer = DecisionEngine.threatResponse(brain, "mob:zombie", 0.6);
            int from = Console.lines().size();
            BehaviorDriver.reactToThreats(bobby, h.host.level(), brain);
            boolean walked = text(Console.lines().subList(from, Console.lines().size())).contains("[move] Bobby walks");
            // Bravery 0.0 must give FLEE and 1.0 FIGHT, and only FLEE may produce a [move] line.
            assertEquals(bravery == 0.0 ? BehaviorPlan.ThreatResponse.FLEE : BehaviorPlan.ThreatResponse.FIGHT, answer);
            assertEquals(answer == BehaviorPlan.ThreatResponse.FLEE, walked);
        }
    }

    @Test
    void aHarderHitMakesAStrongerMemory() {
        HostHarness h = HostHarness.start("medieval", true);
        h.tick(41);
        // The first hit lands at this game time and the second one tick later, so the two event
        // nodes get the suffixes light and light + 1.
        long light = h.host.level().getGameTime();
        h.run("hurt 2 zombie 2");
        h.tick(1);
        h.run("hurt 2 zombie 12");
        CitizenBrain bob = BrainStore.get(h.host.server()).peek("1:2");
        KnowledgeEdge weak = bob.graph.edge(KnowledgeEdge.key("self", EdgeType.WITNESSED, "event:was_attacked:" + light));
        KnowledgeEdge strong = bob.graph.edge(KnowledgeEdge.key("self", EdgeType.WITNESSED, "event:was_attacked:" + (light + 1)));
        // The damage-12 hit must leave a heavier WITNESSED edge than the damage-2 hit.
        assertTrue(strong.weight > weak.weight, strong.weight + " vs " + weak.weight);
        // Being hurt twice alone does not create a DISLIKES edge toward zombies.
        assertFalse(bob.graph.edges().stream().anyMatch(e -> e.toId.equals("mob:zombie") && e.type == EdgeType.DISLIKES));
    }
}
