/*
 * Serializes a citizen brain to a flat binary stream and rebuilds it from one. The write order is
 * header, identity, personality, mood and maintenance time, language, then all nodes followed by
 * all edges, and read consumes the fields in exactly that order. There are no field tags, so any
 * change to write must be mirrored in read, with a VERSION bump and a version check on the read
 * side. Strings pass through writeStr/readStr and attribute maps through writeAttrs/readAttrs,
 * which keep nulls out of the stream and limit each map to one count byte.
 */
package com.garratia.colonymind.core.codec;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.graph.EdgeType;
import com.garratia.colonymind.core.graph.KnowledgeEdge;
import com.garratia.colonymind.core.graph.KnowledgeGraph;
import com.garratia.colonymind.core.graph.KnowledgeNode;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.personality.Personality;
import com.garratia.colonymind.core.personality.Quirk;
import com.garratia.colonymind.core.personality.Trait;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Map;

/**
 * Binary round-trip for a {@link CitizenBrain}.
 *
 * <p>A brain is {personality traits + mood + language + the knowledge graph}. This codec uses
 * plain java.io {@link DataInput}/{@link DataOutput}, so it needs no platform-specific types.
 */
public final class BrainCodec {

    /**
     * Written first so read can reject a stream that is not a brain blob before parsing anything
     * else.
     */
    private static final int MAGIC = 0xC0117A11;
    /**
     * Current format version: read accepts this value and any lower one, and only version 2 and
     * above carry the language byte.
     */
    private static final byte VERSION = 2;

    private BrainCodec() {
    }

    // --- Write -------------------------------------------------------------

    public static void write(CitizenBrain brain, DataOutput out) throws IOException {
        out.writeInt(MAGIC);
        out.writeByte(VERSION);

        writeStr(out, brain.citizenId);
        writeStr(out, brain.styleId);

        // Personality
        Personality p = brain.personality;
        out.writeDouble(p.originality);
        writeStr(out, p.styleId);
        // Trait and quirk counts are single bytes; read masks them with 0xFF, so they decode as
        // 0..255.
        out.writeByte(p.traits.size());
        // Traits are stored by enum name, not ordinal, and read resolves each name through
        // Trait.fromName.
        for (Map.Entry<Trait, Double> e : p.traits.entrySet()) {
            writeStr(out, e.getKey().name());
            out.writeDouble(e.getValue());
        }
        out.writeByte(p.quirks.size());
        for (Quirk q : p.quirks) {
            writeStr(out, q.name());
        }

        // Mood
        out.writeDouble(brain.mood.valence);
        out.writeDouble(brain.mood.arousal);
        out.writeDouble(brain.mood.baseline);
        out.writeLong(brain.mood.lastUpdate);
        out.writeLong(brain.lastMaintenance());

        // Language (v2+)
        out.writeByte(brain.lang == Lang.FR ? 1 : 0);

        // Graph nodes
        KnowledgeGraph g = brain.graph;
        out.writeInt(g.nodeCount());
        for (KnowledgeNode n : g.nodes()) {
            writeStr(out, n.id);
            writeStr(out, n.type.name());
            // A null label is stored as empty text and comes back as an empty string, not null.
            writeStr(out, n.label == null ? "" : n.label);
            out.writeDouble(n.salience);
            out.writeDouble(n.confidence);
            out.writeDouble(n.valence);
            out.writeLong(n.firstSeen);
            out.writeLong(n.lastSeen);
            out.writeInt(n.observationCount);
            writeAttrs(out, n.attributes);
        }

        // Graph edges
        out.writeInt(g.edgeCount());
        for (KnowledgeEdge ed : g.edges()) {
            writeStr(out, ed.fromId);
            writeStr(out, ed.type.name());
            writeStr(out, ed.toId);
            out.writeDouble(ed.weight);
            out.writeDouble(ed.confidence);
            out.writeDouble(ed.valence);
            out.writeLong(ed.created);
            out.writeLong(ed.lastReinforced);
            out.writeInt(ed.reinforceCount);
            // A null provenance is stored as empty text, and read turns an empty string back into
            // null, so the two are indistinguishable after a round trip.
            writeStr(out, ed.provenance == null ? "" : ed.provenance);
            writeAttrs(out, ed.attributes);
        }
    }

    // --- Read --------------------------------------------------------------

    public static CitizenBrain read(DataInput in) throws IOException {
        int magic = in.readInt();
        if (magic != MAGIC) {
            throw new IOException("Bad brain magic: " + Integer.toHexString(magic));
        }
        int version = in.readByte();
        // Newer formats are refused here; older ones fall through and are handled by the version
        // checks below.
        if (version > VERSION) {
            throw new IOException("Unsupported brain version " + version);
        }

        String citizenId = readStr(in);
        String styleId = readStr(in);

        Personality p = new Personality();
        p.originality = in.readDouble();
        p.styleId = readStr(in);
        int traitCount = in.readByte() & 0xFF;
        for (int i = 0; i < traitCount; i++) {
            Trait t = Trait.fromName(readStr(in));
            p.set(t, in.readDouble());
        }
        int quirkCount = in.readByte() & 0xFF;
        for (int i = 0; i < quirkCount; i++) {
            try {
                p.quirks.add(Quirk.valueOf(readStr(in)));
            } catch (Exception ignored) {
                // unknown quirks are skipped
            }
        }

        // The brain must exist before its mood can be filled in. rehydrate starts the mood from
        // the personality's bias, and the next lines overwrite those values with the stored ones.
        CitizenBrain brain = CitizenBrain.rehydrate(citizenId, styleId, p);
        brain.mood.valence = in.readDouble();
        brain.mood.arousal = in.readDouble();
        brain.mood.baseline = in.readDouble();
        brain.mood.lastUpdate = in.readLong();
        brain.setLastMaintenance(in.readLong());

        // Language (v2+); older blobs keep the default EN.
        if (version >= 2) {
            brain.lang = in.readByte() == 1 ? Lang.FR : Lang.EN;
        }

        KnowledgeGraph g = brain.graph;
        int nodeCount = in.readInt();
        for (int i = 0; i < nodeCount; i++) {
            String id = readStr(in);
            NodeType type = NodeType.fromName(readStr(in));
            String label = readStr(in);
            // firstSeen and lastSeen are assigned from the stream right after construction, so the
            // time passed here does not survive in those fields.
            KnowledgeNode n = new KnowledgeNode(id, type, label, 0L);
            n.salience = in.readDouble();
            n.confidence = in.readDouble();
            n.valence = in.readDouble();
            n.firstSeen = in.readLong();
            n.lastSeen = in.readLong();
            n.observationCount = in.readInt();
            readAttrs(in, n.attributes);
            g.putNode(n);
        }

        // Edges follow every node, matching the write order, so all stored nodes are already in
        // the graph when the first edge is added.
        int edgeCount = in.readInt();
        for (int i = 0; i < edgeCount; i++) {
            String from = readStr(in);
            EdgeType type = EdgeType.fromName(readStr(in));
            String to = readStr(in);
            KnowledgeEdge ed = new KnowledgeEdge(from, type, to, 0L);
            ed.weight = in.readDouble();
            ed.confidence = in.readDouble();
            ed.valence = in.readDouble();
            ed.created = in.readLong();
            ed.lastReinforced = in.readLong();
            ed.reinforceCount = in.readInt();
            String prov = readStr(in);
            ed.provenance = prov.isEmpty() ? null : prov;
            readAttrs(in, ed.attributes);
            g.putEdge(ed);
        }

        return brain;
    }

    // --- Helpers -----------------------------------------------------------

    private static void writeAttrs(DataOutput out, Map<String, String> attrs) throws IOException {
        // The count is capped at 255 to fit one byte, and the loop stops after that many entries,
        // so the count and the entries written always agree. For example, with 300 attributes, 255
        // pairs are written and the rest are dropped.
        out.writeByte(Math.min(attrs.size(), 0xFF));
        int i = 0;
        for (Map.Entry<String, String> e : attrs.entrySet()) {
            if (i++ >= 0xFF) {
                break;
            }
            writeStr(out, e.getKey());
            writeStr(out, e.getValue());
        }
    }

    private static void readAttrs(DataInput in, Map<String, String> target) throws IOException {
        int n = in.readByte() & 0xFF;
        for (int i = 0; i < n; i++) {
            // Java evaluates arguments left to right, so the key is read before the value,
            // matching writeAttrs. A key repeated in the stream keeps its last value.
            target.put(readStr(in), readStr(in));
        }
    }

    private static void writeStr(DataOutput out, String s) throws IOException {
        // writeUTF writes a two-byte length prefix, so a string whose modified UTF-8 form exceeds
        // 65535 bytes makes it throw UTFDataFormatException.
        out.writeUTF(s == null ? "" : s);
    }

    private static String readStr(DataInput in) throws IOException {
        return in.readUTF();
    }
}
