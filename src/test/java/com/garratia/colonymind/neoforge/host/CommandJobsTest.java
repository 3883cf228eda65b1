/*
 * Runs each /colonymind subcommand on a fresh server host and checks substrings of the printed
 * console lines through HostHarness.assertHas. Ticks before a command let colonists get minds. The
 * restart test stops the host, which saves, and starts another host in the same run dir. Two tests
 * cover the command tree's rules: a non-op player sees none of it while the console does, and
 * arguments are parsed by type, with the error marker placed where parsing stopped.
 */
package com.garratia.colonymind.neoforge.host;

import static com.garratia.colonymind.neoforge.host.HostHarness.assertHas;
import static com.garratia.colonymind.neoforge.host.HostHarness.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * /colonymind info, dump, demo and talk, minds kept over a restart, and the gate and parse errors of the
 * /colonymind tree, as the op player types them.
 */
class CommandJobsTest {

    @Test
    void infoCountsTheMindsOfTickedColonists() {
        HostHarness h = HostHarness.start("medieval", true);
        assertHas(h.run("/colonymind info"), "ColonyMind: 0 colonist minds tracked. LLM: off");
        h.tick(100);
        // After 100 ticks the count must be a positive number with no leading zero; (?s) lets .*
        // cross the newlines that text() joins with.
        assertTrue(text(h.run("/colonymind info")).matches("(?s).*ColonyMind: [1-9]\\d* colonist minds tracked.*"));
    }

    @Test
    void dumpShowsATickedColonistsMindAndNothingForAnUnknownOne() {
        HostHarness h = HostHarness.start("medieval", true);
        h.tick(100);
        List<String> out = h.run("/colonymind dump 1 1");
        assertHas(out, "=== Mind of 1:1 ===");
        assertHas(out, "Culture: medieval | Mood: ");
        // Citizen 99 of colony 1 has no mind, which gives the not-yet-recorded message rather than
        // an error.
        assertHas(h.run("/colonymind dump 1 99"), "No mind recorded for 1:99 yet.");
    }

    @Test
    void demoRunsWithTheDefaultAndAGivenStyle() {
        HostHarness h = HostHarness.start("medieval", true);
        List<String> out = h.run("/colonymind demo");
        // With no argument, demo uses the fortress culture, not the host's medieval style.
        assertHas(out, "=== ColonyMind live demo (culture: fortress) ===");
        assertHas(out, "Demo OK");
        assertHas(h.run("/colonymind demo nordic"), "(culture: nordic)");
    }

    @Test
    void talkAnswersForAnUnknownColonistAndWithoutAConversationLlm() {
        HostHarness h = HostHarness.start("medieval", true);
        h.tick(100);
        assertHas(h.run("/colonymind talk 1 99 hi"), "No mind recorded for 1:99 yet (has the colonist ticked?).");
        // With no conversation LLM configured, a colonist that has a mind answers with the
        // not-configured message.
        assertHas(h.run("/colonymind talk 1 1 hi there"), "Conversation LLM not configured.");
    }

    @Test
    void mindsSurviveARestart() {
        HostHarness h = HostHarness.start("medieval", true);
        h.tick(200);
        List<String> before = h.run("/colonymind dump 1 1");
        assertHas(before, "=== Mind of 1:1 ===");
        // Game time is read before the restart and must come back unchanged, so world time is
        // saved alongside the brains file.
        long time = h.host.level().getGameTime();
        h = h.restart();
        assertTrue(Files.exists(h.runDir().resolve("world/data/colonymind_brains.dat")));
        assertEquals(time, h.host.level().getGameTime());
        // The dump must match line for line, so the reloaded mind is the one that was saved.
        assertEquals(before, h.run("/colonymind dump 1 1"));
    }

    @Test
    void theTreeIsHiddenFromANonOpButNotFromTheConsole() {
        HostHarness h = HostHarness.start("medieval", false);
        for (String cmd : List.of("info", "dump 1 1", "demo", "talk 1 1 hi", "llm status", "voice status")) {
            // For a non-op the whole tree is hidden, so for every subcommand the marker sits right
            // after the slash.
            assertHas(h.run("/colonymind " + cmd), "Unknown or incomplete command: /<--[HERE]");
        }
        assertHas(h.run("console /colonymind info"), "[console] ColonyMind: 0 colonist minds tracked.");
    }

    @Test
    void argumentsParseByTheirTypeAndBadOnesAreRefused() throws Exception {
        HostHarness h = HostHarness.start("medieval", true);
        assertHas(h.run("/colonymind dump x 1"), "Invalid integer 'x': /colonymind dump <--[HERE]");
        // dump with only one integer is incomplete; the marker falls after the last argument read.
        assertHas(h.run("/colonymind dump 1"), "Unknown or incomplete command: /colonymind dump 1<--[HERE]");
        assertHas(h.run("/colonymind llm bogus"), "Unknown or incomplete command: /colonymind llm <--[HERE]");
        // demo takes a single word, so the second word is left over and the marker points at it.
        assertHas(h.run("/colonymind demo two words"), "Unknown or incomplete command: /colonymind demo two <--[HERE]");
        // A greedy argument takes the rest of the line, spaces included.
        assertHas(h.run("/colonymind voice set stt.model big model 2"), "Voice set stt.model ✓");
        assertTrue(Files.readString(h.runDir().resolve("config/colonymind-voice.json")).contains("\"big model 2\""));
    }
}
