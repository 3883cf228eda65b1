package com.garratia.colonymind.core.codec;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.graph.EdgeType;
import com.garratia.colonymind.core.graph.KnowledgeEdge;
import com.garratia.colonymind.core.graph.KnowledgeNode;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.perception.Percept;
import com.garratia.colonymind.core.perception.PerceptType;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

class BrainCodecTest {

    private static byte[] encode(CitizenBrain b) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BrainCodec.write(b, new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    private static CitizenBrain decode(byte[] data) throws IOException {
        return BrainCodec.read(new DataInputStream(new ByteArrayInputStream(data)));
    }

    @Test
    void roundTripKeepsTheWholeMind() throws IOException {
        CitizenBrain b = CitizenBrain.create("1:1", "dark_oak");
        b.lang = Lang.FR;
        b.perceive(new Percept(PerceptType.WAS_ATTACKED, 100)
                .subject("mob:zombie", NodeType.CREATURE, "a zombie", "un zombie").place("colony:1", "Colony 1"));
        b.perceive(new Percept(PerceptType.HEARD_RUMOR, 200).subject("rumor:x", NodeType.RUMOR, "a ghost").from("1:2"));
        b.tick(6500);

        CitizenBrain c = decode(encode(b));
        assertEquals("1:1", c.citizenId);
        assertEquals("dark", c.styleId);
        assertEquals(Lang.FR, c.lang);
        assertEquals(6500L, c.lastMaintenance());
        assertEquals(b.personality.traits, c.personality.traits);
        assertEquals(b.personality.quirks, c.personality.quirks);
        assertEquals(b.mood.valence, c.mood.valence);
        assertEquals(b.mood.arousal, c.mood.arousal);
        assertEquals(b.graph.nodeCount(), c.graph.nodeCount());
        assertEquals(b.graph.edgeCount(), c.graph.edgeCount());

        KnowledgeNode zb = b.graph.node("mob:zombie"), zc = c.graph.node("mob:zombie");
        assertEquals(zb.salience, zc.salience);
        assertEquals(zb.observationCount, zc.observationCount);
        assertEquals("un zombie", zc.attributes.get("label:fr"));
        String heard = KnowledgeEdge.key("self", EdgeType.HEARD_ABOUT, "rumor:x");
        assertEquals("1:2", c.graph.edge(heard).provenance);
        assertNull(c.graph.edge(KnowledgeEdge.key("self", EdgeType.FEARS, "mob:zombie")).provenance);
        // The rebuilt brain remembers the same things the same way.
        assertEquals(b.recall("danger zombie", 7000, 6).stream().map(f -> f.narrative).toList(),
                c.recall("danger zombie", 7000, 6).stream().map(f -> f.narrative).toList());
    }

    @Test
    void rejectsBadMagicAndNewerVersions() throws IOException {
        IOException bad = assertThrows(IOException.class, () -> decode(new byte[]{(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF, 2}));
        assertEquals("Bad brain magic: deadbeef", bad.getMessage());

        byte[] data = encode(CitizenBrain.create("1:1", "dark_oak"));
        data[4] = 3;
        IOException newer = assertThrows(IOException.class, () -> decode(data));
        assertEquals("Unsupported brain version 3", newer.getMessage());
    }
}
