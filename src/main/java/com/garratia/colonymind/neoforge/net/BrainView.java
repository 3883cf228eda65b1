/*
 * Builds a flat, primitive-only snapshot of a CitizenBrain on the server and moves it over the
 * network. fromBrain copies style, mood, personality and graph sizes, then merges three recall
 * queries into a deduplicated fact list. encode writes the fields and decode reads them back in
 * exactly the same order, with each collection preceded by its var-int size, so any field added to
 * one must be added to the other at the same position.
 */
package com.garratia.colonymind.neoforge.net;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.personality.CityStyles;
import com.garratia.colonymind.core.personality.Personality;
import com.garratia.colonymind.core.personality.Quirk;
import com.garratia.colonymind.core.personality.StyleProfile;
import com.garratia.colonymind.core.personality.Trait;
import com.garratia.colonymind.core.rag.RecalledFact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Lightweight, GUI-safe projection of {@link CitizenBrain}. Carries the small number
 * of fields the client GUI needs to render. The mood and memory metadata is sent as
 * primitives so the client never touches server-only state.
 */
public final class BrainView {

    /**
     * These defaults only survive on a view built with the bare constructor; fromBrain and decode
     * overwrite every one of them.
     */
    public String name = "";
    public String styleId = "settler";
    public String styleDisplay = "Settlers";
    public String ethos = "";
    public String moodDesc = "Calm";
    public float moodValence;
    public float moodArousal;
    public float originality;

    public int nodeCount;
    public int edgeCount;
    /**
     * Insertion order is kept, so traits are encoded and shown on the client in Trait enum order,
     * as fromBrain inserts them.
     */
    public final Map<String, Float> traits = new LinkedHashMap<>();
    public final List<String> quirks = new ArrayList<>();
    /** recalled facts shown in the GUI (at most 18, in recall order). */
    public final List<Fact> facts = new ArrayList<>();

    public static final class Fact {
        public String text;
        public float confidence;
        public float valence;
        public boolean hearsay;
        /** ordinal of the recalled fact's kind. */
        public byte kind;

        public Fact() {}

        public Fact(String t, float c, float v, boolean h, byte k) {
            text = t;
            confidence = c;
            valence = v;
            hearsay = h;
            kind = k;
        }
    }

    public static BrainView fromBrain(CitizenBrain brain, String name, long now) {
        return fromBrain(brain, name, now, Lang.EN);
    }

    /**
     * Render a snapshot at the requested language. The 3-arg call uses English.
     */
    public static BrainView fromBrain(CitizenBrain brain, String name, long now,
                                      Lang lang) {
        BrainView v = new BrainView();
        v.name = name;
        v.styleId = brain.styleId;
        // The display name and ethos come from the style profile looked up by id, not from the
        // brain itself.
        StyleProfile style = CityStyles.byId(brain.styleId);
        v.styleDisplay = style.displayName;
        v.ethos = style.ethos;
        v.moodDesc = brain.mood.describe();
        v.moodValence = (float) brain.mood.valence;
        v.moodArousal = (float) brain.mood.arousal;
        v.originality = (float) brain.personality.originality;
        v.nodeCount = brain.graph.nodeCount();
        v.edgeCount = brain.graph.edgeCount();

        Personality p = brain.personality;
        // One entry per Trait constant, keyed by its enum name, with the double value narrowed to
        // float.
        for (Trait t : Trait.values()) {
            v.traits.put(t.name(), (float) p.get(t));
        }
        for (Quirk q : p.quirks) {
            v.quirks.add(q.name());
        }

        // Recall danger-related facts first, then social ones, then a general recall.
        // Dedup by narrative so a fact found by several queries appears once.
        Set<String> seen = new LinkedHashSet<>();
        // Up to 6 + 6 + 10 = 22 candidates are gathered; the first query that returns a narrative
        // decides where it appears in the list.
        addFacts(v, seen, brain.recall("danger threat attack monster fight", now, 6, lang));
        addFacts(v, seen, brain.recall("friend family neighbour gossip help", now, 6, lang));
        // An empty query is passed here for the general recall, capped at 10 results.
        addFacts(v, seen, brain.recall("", now, 10, lang));
        // Trims to 18 when needed; for example, if all 22 candidates are distinct, the last 4,
        // which all come from the general recall, are dropped.
        if (v.facts.size() > 18) v.facts.subList(18, v.facts.size()).clear();
        return v;
    }

    private static void addFacts(BrainView v, Set<String> seen, List<RecalledFact> facts) {
        for (RecalledFact f : facts) {
            // Set.add returns false for a narrative already taken by an earlier query, so
            // duplicates are skipped and keep their first position.
            if (!seen.add(f.narrative)) continue;
            v.facts.add(new Fact(f.narrative, (float) f.confidence, (float) f.valence, f.isHearsay(),
                    (byte) f.kind.ordinal()));
        }
    }

    /**
     * Field order here is the wire format that decode must mirror exactly.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(name);
        buf.writeUtf(styleId);
        buf.writeUtf(styleDisplay);
        buf.writeUtf(ethos);
        buf.writeUtf(moodDesc);
        buf.writeFloat(moodValence);
        buf.writeFloat(moodArousal);
        buf.writeFloat(originality);
        buf.writeVarInt(nodeCount);
        buf.writeVarInt(edgeCount);

        // Each collection is size-prefixed so decode knows how many entries to read.
        buf.writeVarInt(traits.size());
        for (Map.Entry<String, Float> e : traits.entrySet()) {
            buf.writeUtf(e.getKey());
            buf.writeFloat(e.getValue());
        }

        buf.writeVarInt(quirks.size());
        for (String q : quirks) buf.writeUtf(q);

        buf.writeVarInt(facts.size());
        for (Fact f : facts) {
            buf.writeUtf(f.text);
            buf.writeFloat(f.confidence);
            buf.writeFloat(f.valence);
            buf.writeBoolean(f.hearsay);
            buf.writeByte(f.kind);
        }
    }

    public static BrainView decode(FriendlyByteBuf buf) {
        BrainView v = new BrainView();
        v.name = buf.readUtf();
        v.styleId = buf.readUtf();
        v.styleDisplay = buf.readUtf();
        v.ethos = buf.readUtf();
        v.moodDesc = buf.readUtf();
        v.moodValence = buf.readFloat();
        v.moodArousal = buf.readFloat();
        v.originality = buf.readFloat();
        v.nodeCount = buf.readVarInt();
        v.edgeCount = buf.readVarInt();

        int tn = buf.readVarInt();
        for (int i = 0; i < tn; i++) {
            v.traits.put(buf.readUtf(), buf.readFloat());
        }
        int qn = buf.readVarInt();
        for (int i = 0; i < qn; i++) v.quirks.add(buf.readUtf());

        int fn = buf.readVarInt();
        for (int i = 0; i < fn; i++) {
            // Java evaluates the constructor arguments left to right, so the reads happen in the
            // same order encode wrote text, confidence, valence, hearsay and kind.
            v.facts.add(new Fact(buf.readUtf(), buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readByte()));
        }
        return v;
    }
}
