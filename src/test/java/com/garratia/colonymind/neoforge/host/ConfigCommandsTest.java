/*
 * Checks that each /colonymind llm and voice subcommand prints its confirmation and leaves the
 * matching JSON in the run dir's config folder. runAndRead asserts on the command's output first
 * and then returns the whole file as it stands after the command.
 */
package com.garratia.colonymind.neoforge.host;

import static com.garratia.colonymind.neoforge.host.HostHarness.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** /colonymind llm ... and /colonymind voice ...: each change is written to the config file. */
class ConfigCommandsTest {

    private static String runAndRead(HostHarness h, String cmd, String expect, Path file) throws Exception {
        String out = text(h.run(cmd));
        // The message supplier is lazy and is built only when the assertion fails.
        assertTrue(out.contains(expect), () -> "expected '" + expect + "' in:\n" + out);
        return Files.readString(file);
    }

    @Test
    void llmStatusOnOffAndLanguage() throws Exception {
        HostHarness h = HostHarness.start("medieval", true);
        Path f = h.runDir().resolve("config/colonymind-llm.json");
        assertTrue(text(h.run("/colonymind llm status")).contains("LLM mode=OFF provider=ANTHROPIC"));
        assertTrue(runAndRead(h, "/colonymind llm on", "LLM enabled (usable=", f).contains("\"enabled\": true"));
        assertTrue(runAndRead(h, "/colonymind llm off", "LLM disabled", f).contains("\"enabled\": false"));
        assertTrue(runAndRead(h, "/colonymind llm lang fr", "content language → FR", f).contains("\"language\": \"FR\""));
        // de is not kept as a content language: both the reply and the saved file fall back to EN.
        assertTrue(runAndRead(h, "/colonymind llm lang de", "content language → EN", f).contains("\"language\": \"EN\""));
    }

    @Test
    void voiceStatusOnOffSetAndAnUnknownField() throws Exception {
        HostHarness h = HostHarness.start("medieval", true);
        Path f = h.runDir().resolve("config/colonymind-voice.json");
        assertTrue(text(h.run("/colonymind voice status")).contains("Voice enabled="));
        assertTrue(runAndRead(h, "/colonymind voice on", "Voice enabled (conv=", f).contains("\"enabled\": true"));
        assertTrue(runAndRead(h, "/colonymind voice off", "Voice disabled", f).contains("\"enabled\": false"));
        // A voice field set by its dotted name is written into the file as a quoted string value.
        String set = runAndRead(h, "/colonymind voice set conv.model some-model", "Voice set conv.model ✓", f);
        assertTrue(set.contains("\"some-model\""), set);
        // An unknown field must leave the file exactly as it was after the conv.model change.
        assertEquals(set, runAndRead(h, "/colonymind voice set bogus 1", "Unknown field: bogus", f));
    }
}
