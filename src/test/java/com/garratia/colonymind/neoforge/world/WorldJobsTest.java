/*
 * Starts a scripted medieval host and drives it with ticks and console commands. It checks what
 * colonists see, say, remember and do through console output, /colonymind dump text and the brains
 * in the server's BrainStore. Dump commands take colony then citizen, so "dump 1 3" reads citizen
 * 3 of colony 1.
 */
package com.garratia.colonymind.neoforge.world;

import static com.garratia.colonymind.neoforge.host.HostHarness.assertHas;
import static com.garratia.colonymind.neoforge.host.HostHarness.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.neoforge.bridge.CitizenSense;
import com.garratia.colonymind.neoforge.host.HostHarness;
import com.garratia.colonymind.neoforge.store.BrainStore;

import java.util.List;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.host.World;

/** Colonists living in the server host's world, driven by its console lines. */
class WorldJobsTest {

    /** CitizenSense keeps its baselines for the JVM's life; each test's world starts afresh. */
    @BeforeEach
    void forgetBaselines() {
        // Brain keys are colony:citizen, so this clears the four citizens of colony 1 that the
        // tests below use.
        for (int i = 1; i <= 4; i++) CitizenSense.forget("1:" + i);
    }

    private static CitizenBrain brain(HostHarness h, int citizen) {
        // Citizen n of colony 1 is key "1:n"; peek gives null for a key the store does not hold.
        return BrainStore.get(h.host.server()).peek("1:" + citizen);
    }

    @Test
    void j9CitizensSeeGossipFeelTheRainAndNoticeColonyChanges() {
        HostHarness h = HostHarness.start("medieval", true);
        // 400 ticks leave time for sightings to turn into gossip and feelings before anything is
        // checked.
        List<String> out = h.tick(400);
        assertHas(out, "[bubble] Bob: Gossip: that a zombie is dangerous");
        assertHas(out, "[bubble] Cora: You fear a zombie.");
        CitizenBrain alice = brain(h, 1);
        for (String seen : new String[] {"person:1:2", "person:1:3", "mob:zombie", "mob:cow"}) {
            assertNotNull(alice.graph.node(seen), seen);
        }
        List<String> dump = h.run("/colonymind dump 1 1");
        assertHas(dump, "You know Bob.");
        assertHas(dump, "[hearsay]");

        h.run("citizen 3 job lumberjack");
        h.run("rain on");
        h.tick(400);
        assertNotNull(brain(h, 3).graph.node("job:lumberjack"));
        // This only requires that at least one of the four brains gained concept:rain.
        assertTrue(List.of(1, 2, 3, 4).stream().anyMatch(i -> brain(h, i).graph.node("concept:rain") != null));
    }

    @Test
    void j9AChangeShowsInAYoungMindsDump() {
        HostHarness h = HostHarness.start("medieval", true);
        // The workplace changes only after the host has already run, so CitizenSense sees it as a
        // change rather than as part of the first baseline, which it does not report.
        h.tick(38);
        h.run("citizen 3 work Lumberjack's Hut");
        h.tick(40);
        assertHas(h.run("/colonymind dump 1 3"), "You work at Lumberjack's Hut.");
    }

    @Test
    void j10TheAttackedCitizenFleesWhileABraveUnscaredOneStays() {
        HostHarness h = HostHarness.start("medieval", true);
        h.tick(41);
        // Bobby's position is saved to prove later that he never moved.
        Vec3 bobby = World.citizen(h.host, 3).position();
        h.run("hurt 2 zombie 5");
        List<String> out = h.tick(30);
        // Bob, the citizen who was hurt, heads 8 blocks toward negative x, from x 2 to x −6.
        assertHas(out, "[move] Bob walks from (2.0, 64.0, 0.0) toward (-6.0, 64.0, 0.0)");
        assertTrue(World.citizen(h.host, 2).getX() < 0);
        assertFalse(text(out).contains("Bobby walks"));
        assertEquals(bobby.x, World.citizen(h.host, 3).getX());
    }

    @Test
    void j11And12HurtAndDeathReachTheVictimTheAttackerAndWitnesses() {
        HostHarness h = HostHarness.start("medieval", true);
        h.tick(41);
        h.run("hurt 1 zombie 5");
        // The argument order is reversed from the line above: the zombie is hurt, citizen 4 is the
        // attacker, and 6 is the amount, which leaves citizen 4 disliking zombies.
        h.run("hurt zombie 4 6");
        assertHas(h.run("/colonymind dump 1 1"), "was attacked by a zombie");
        assertHas(h.run("/colonymind dump 1 4"), "You dislike a zombie.");
        assertHas(h.run("kill cow"), "[death] Cow died");
        assertHas(h.run("/colonymind dump 1 3"), "witnessed the death of a cow");
    }

    @Test
    void j13AddressingACitizenInChat() {
        HostHarness h = HostHarness.start("medieval", true);
        h.tick(41);
        List<String> out = h.run("say @Alice hello");
        assertHas(out, "[to Steve] Steve → Alice: hello");
        assertHas(out, "[bubble] Alice: Yes?");
        assertFalse(text(out).contains("<Steve>"));
        // With no text after the name, or a name that matches no citizen, the line falls back to
        // plain <Steve> chat.
        assertHas(h.run("say @Alice"), "[to Steve] <Steve> @Alice");
        assertHas(h.run("say @nobody hi"), "[to Steve] <Steve> @nobody hi");
        // A colon after the name is still taken as addressing Bobby.
        assertHas(h.run("say @Bobby: how are you?"), "Steve → Bobby: how are you?");
        assertHas(h.run("/colonymind dump 1 4"), "You consider Steve a friend.");
    }
}
