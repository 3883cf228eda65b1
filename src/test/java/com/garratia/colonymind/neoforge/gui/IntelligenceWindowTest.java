/*
 * Exercises the intelligence window on a client host, and the BrainView snapshot behind it. The
 * first test drives console lines and ticks through HostHarness. It then renders the open screen
 * into a throwaway GuiGraphics whose drawString records each string, so the assertions run on the
 * drawn text rather than on widgets. The second test builds a CitizenBrain directly from percepts
 * and compares its recall results with what BrainView.fromBrain keeps. It then round-trips the
 * view through a FriendlyByteBuf.
 */
package com.garratia.colonymind.neoforge.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.perception.Percept;
import com.garratia.colonymind.core.perception.PerceptType;
import com.garratia.colonymind.core.rag.RecalledFact;
import com.garratia.colonymind.neoforge.host.HostHarness;
import com.garratia.colonymind.neoforge.net.BrainView;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;
import stubs.host.ClientHost;

/** The intelligence window opened with K, and the brain snapshot it shows. */
class IntelligenceWindowTest {

    /**
     * K on nothing says so; K on a citizen opens the window, which the server's reply fills and which
     * asks again and repaints as the citizen's mind grows.
     */
    @Test
    void keyOpensTheWindowFilledFromTheServerAndRefreshed() {
        // The factory overload takes a Function returning ServerHost, so ClientHost must be one;
        // the cast back gives drawn access to minecraft() and its open screen.
        HostHarness h = HostHarness.start(dir -> new ClientHost(dir, "medieval", true), HostHarness.newRunDir());
        ClientHost client = (ClientHost) h.host;
        h.run("key K");
        // The assertion reads the output of the tick after the key line, where the action-bar
        // message appears.
        assertTrue(HostHarness.text(h.tick(1)).contains("[action bar] No colonist under the crosshair."));

        h.tick(120);
        // Hurting Alice with a zombie is what the later 'attacked by a' check expects among the
        // drawn facts.
        h.run("hurt Alice zombie");
        h.tick(2);
        h.run("look Alice");
        h.run("key K");
        String opened = HostHarness.text(h.tick(3));
        assertTrue(opened.contains("[screen] colonymind:gui/intelligence.xml"), opened);
        assertTrue(opened.contains("colonymind:brain_sync"), opened);

        List<String> shown = drawn(client);
        assertTrue(shown.containsAll(List.of("Alice", "Culture: Medieval", "Bravery")), shown.toString());
        assertTrue(shown.stream().anyMatch(s -> s.startsWith("Mood: ")), shown.toString());
        // Originality is drawn as a whole percentage followed by one of three labels in
        // parentheses.
        assertTrue(shown.stream().anyMatch(s -> s.matches("Originality: \\d+% \\((typical|quirky|unusual)\\)")));
        assertTrue(shown.stream().anyMatch(s -> s.contains("attacked by a")), shown.toString());
        assertTrue(shown.stream().anyMatch(s -> s.startsWith("certainty ")), shown.toString());
        // Drawing order matters: the last string drawn is the concepts-and-links line, which the
        // repaint check compares later.
        String stats = shown.get(shown.size() - 1);
        assertTrue(stats.matches("\\d+ concepts, \\d+ links"), stats);

        // Within 200 more ticks the open window must ask again; the next render's last line must
        // then differ from the earlier stats, which shows the reply was applied and drawn.
        assertTrue(HostHarness.text(h.tick(200)).contains("colonymind:request_brain"));
        List<String> later = drawn(client);
        assertNotEquals(stats, later.get(later.size() - 1), "the window did not repaint with the newer mind");
        h.stop();
    }

    /** The text the open screen draws (§ codes removed), in drawing order. */
    private static List<String> drawn(ClientHost client) {
        List<String> out = new ArrayList<>();
        // The 1x1 image only backs the graphics object; nothing is read from it, since text is
        // captured in drawString.
        GuiGraphics g = new GuiGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), 1) {
            @Override
            public int drawString(Font font, String text, int x, int y, int color) {
                // The regex drops each section sign and the one character after it, e.g.
                // '§eBravery' becomes 'Bravery'.
                out.add(text.replaceAll("§.", ""));
                return x;
            }
        };
        client.minecraft().screen.render(g, -1, -1, 0);
        return out;
    }

    /**
     * The snapshot lists danger facts, then social ones, then the rest, each narrative once, at most 18,
     * and comes back whole from its bytes.
     */
    @Test
    void snapshotFactsAreDedupedCutTo18AndSurviveTheWire() {
        CitizenBrain brain = CitizenBrain.create("1:1", "medieval");
        // The danger and social recalls find monsters and neighbours by name and share some deaths
        // with the general one: 22 facts, 19 different.
        for (int i = 0; i < 7; i++) {
            // Each round moves timestamps by 1000, so deaths (from 200_000) are newer than
            // sightings and chats; intensities rise by 0.01 a round, e.g. round 3 gives 0.13, 0.23
            // and 0.53.
            brain.perceive(new Percept(PerceptType.SAW_HOSTILE, 100_000 + i * 1000L).intensity(0.1 + i * 0.01)
                    .subject("mob:" + i, NodeType.CREATURE, "monster " + i));
            brain.perceive(new Percept(PerceptType.SOCIAL_CHAT, 100_500 + i * 1000L).intensity(0.2 + i * 0.01)
                    .subject("p:" + i, NodeType.PERSON, "neighbour " + i));
            brain.perceive(new Percept(PerceptType.WITNESSED_DEATH, 200_000 + i * 1000L).intensity(0.5 + i * 0.01)
                    .subject("farmer:" + i, NodeType.PERSON, "farmer " + i));
        }
        long now = 300_000;
        Set<String> union = new LinkedHashSet<>();
        int total = 0;
        // Danger words with limit 6, social words with limit 6, then the empty query with limit
        // 10, so at most 22 facts; the LinkedHashSet keeps first-seen narratives in this query
        // order.
        for (String q : new String[]{"danger threat attack monster fight", "friend family neighbour gossip help", ""}) {
            for (RecalledFact f : brain.recall(q, now, q.isEmpty() ? 10 : 6, Lang.EN)) {
                union.add(f.narrative);
                total++;
            }
        }
        // Both conditions are needed: duplicates must exist for deduplication to be tested, and
        // more than 18 distinct ones for the cut.
        assertTrue(total > union.size() && union.size() > 18, total + " facts, " + union.size() + " distinct");

        BrainView view = BrainView.fromBrain(brain, "Anna", now, Lang.EN);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        view.encode(buf);
        BrainView back = BrainView.decode(new FriendlyByteBuf(buf.toByteArray()));

        // One comparison checks deduplication, order and the cap: the first 18 distinct narratives
        // in query order must equal the decoded fact texts.
        assertEquals(new ArrayList<>(union).subList(0, 18), back.facts.stream().map(f -> f.text).toList());
        assertEquals(view.traits, back.traits);
        assertEquals(List.of("Anna", view.moodDesc, view.quirks), List.of(back.name, back.moodDesc, back.quirks));
        for (int i = 0; i < 18; i++) {
            BrainView.Fact a = view.facts.get(i), b = back.facts.get(i);
            // Packing the four fields into lists makes a failure report all of them at once.
            assertEquals(List.of(a.confidence, a.valence, a.hearsay, a.kind), List.of(b.confidence, b.valence, b.hearsay, b.kind));
        }
    }
}
