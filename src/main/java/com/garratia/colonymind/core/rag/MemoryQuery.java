package com.garratia.colonymind.core.rag;

import com.garratia.colonymind.core.i18n.Lang;

import java.util.ArrayList;
import java.util.List;

/**
 * What the agent wants to remember or reason about. Built fluently:
 * {@code new MemoryQuery(now).text("mourning").limit(12).lang(Lang.FR)}.
 */
public final class MemoryQuery {
    /** Free text describing the situation / question ("mourning", "danger", "who to trust"). */
    public String text = "";
    /** Optional node ids known to be topically relevant (currently talked-about people, places…). */
    public final List<String> focusNodeIds = new ArrayList<>();
    /**
     * Same time unit as node lastSeen; rank() subtracts lastSeen from it to get each node's age.
     */
    public long now;
    /** Maximum number of recalled facts. */
    public int maxFacts = 12;
    /**
     * The number of propagation rounds. At zero, recall ranks the normalized seeds directly.
     */
    public int spreadingIterations = 4;
    /** Personalized-PageRank restart probability. */
    public double restart = 0.55;
    /**
     * When false, facts from edges with a non-null provenance are skipped.
     */
    public boolean includeRumors = true;
    public Lang lang = Lang.EN;

    public MemoryQuery(long now) { this.now = now; }

    /**
     * A null text is stored as an empty string, which disables lexical seeding.
     */
    public MemoryQuery text(String t) { this.text = t == null ? "" : t; return this; }
    public MemoryQuery focus(String id) { if (id != null) focusNodeIds.add(id); return this; }
    public MemoryQuery limit(int n) { this.maxFacts = n; return this; }
    /**
     * A null language falls back to English.
     */
    public MemoryQuery lang(Lang l) { this.lang = l == null ? Lang.EN : l; return this; }
}
