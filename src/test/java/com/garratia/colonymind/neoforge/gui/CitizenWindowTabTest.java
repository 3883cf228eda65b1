package com.garratia.colonymind.neoforge.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garratia.colonymind.neoforge.host.HostHarness;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import stubs.host.Console;
import stubs.mixin.MixinClassLoader;

/** The ColonyMind tab the mod's mixin adds to MineColonies' citizen window, applied by the real Mixin. */
class CitizenWindowTabTest {

    /**
     * The client host runs in the loader that applies colonymind.mixins.json; the citizen window (280x256,
     * centred at 180,52) then has the tab at 0,222 and the icon at 5,225, and a click on either opens the
     * intelligence window.
     */
    @Test
    void tabAndIconOpenTheIntelligenceWindow() throws Exception {
        ClassLoader game = new MixinClassLoader(getClass().getClassLoader(), "colonymind.mixins.json");
        Object host = game.loadClass("stubs.host.ClientHost").getConstructor(Path.class, String.class, boolean.class)
                .newInstance(HostHarness.newRunDir(), "medieval", true);
        host.getClass().getMethod("start").invoke(host);

        assertTrue(run(host, "citizenwindow 1").contains("[screen] minecolonies:gui/citizen/main.xml"));
        assertTrue(run(host, "click 208 290").contains("[screen] colonymind:gui/intelligence.xml"), "tab edge");
        run(host, "key ESCAPE");
        run(host, "citizenwindow 2");
        String icon = run(host, "click 195 287");
        assertTrue(icon.contains("colonymind:request_brain") && icon.contains("[screen] colonymind:gui/intelligence.xml"), icon);
        host.getClass().getMethod("stop").invoke(host);
    }

    private static String run(Object host, String line) throws Exception {
        int from = Console.lines().size();
        host.getClass().getMethod("line", String.class).invoke(host, line);
        List<String> all = Console.lines();
        return String.join("\n", all.subList(from, all.size()));
    }
}
