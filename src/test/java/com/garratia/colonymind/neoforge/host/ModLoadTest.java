/*
 * Starts a server host and checks mod discovery and the config files the mod writes. The first
 * test captures System.err only while the host starts, restoring it in finally so later output is
 * not redirected. The second test edits the written LLM JSON on disk and restarts to see the edit
 * read back.
 */
package com.garratia.colonymind.neoforge.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garratia.colonymind.neoforge.ColonyMind;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The loader finds and constructs the mod; the config files are written, then read after an edit. */
class ModLoadTest {

    @Test
    void modIsFoundByItsAnnotationAndLoads() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        HostHarness h;
        try {
            h = HostHarness.start("medieval", true);
        } finally {
            System.setErr(err);
        }
        // Exactly one mod is found, and it is a ColonyMind instance.
        assertEquals(1, h.host.loader().mods().size());
        assertTrue(h.host.loader().mods().get(0) instanceof ColonyMind);
        assertTrue(log.toString().contains("[ColonyMind] loaded (NeoForge)"), log.toString());
        assertTrue(log.toString().contains("LLM service ready"), log.toString());
    }

    @Test
    void configFilesAreWrittenThenReadAfterAnEdit() throws Exception {
        HostHarness h = HostHarness.start("medieval", true);
        Path llm = h.runDir().resolve("config/colonymind-llm.json");
        // Both config files exist after a first start with none in the run dir.
        assertTrue(Files.exists(h.runDir().resolve("config/colonymind-voice.json")));
        String json = Files.readString(llm);
        assertTrue(json.contains("\"apiModel\""), json);
        // replaceFirst swaps the apiModel value, whatever it was, and keeps the rest of the JSON
        // as written.
        Files.writeString(llm, json.replaceFirst("\"apiModel\": \"[^\"]*\"", "\"apiModel\": \"edited-model\""));

        h = h.restart();
        // The status line reports the edited model, so the file is read on start rather than
        // overwritten.
        assertTrue(HostHarness.text(h.run("/colonymind llm status")).contains("model=edited-model"));
    }
}
