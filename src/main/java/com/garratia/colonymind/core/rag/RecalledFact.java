package com.garratia.colonymind.core.rag;

/**
 * One fact surfaced from recall, carrying a localized, human-readable {@code narrative}
 * together with its score and provenance.
 */
public final class RecalledFact {
    public enum Kind { NODE, RELATION, EVENT }

    /**
     * NODE is for a standalone node, EVENT for an edge touching an event node, and RELATION for
     * any other edge.
     */
    public Kind kind;
    /** Localized sentence describing the fact. */
    public String narrative;
    /** Salience score that ranked this fact (higher = more relevant). */
    public double score;
    public double confidence;
    public double valence;
    public String provenance;     // null = firsthand
    /**
     * For edge facts this holds the edge's lastReinforced time.
     */
    public long lastSeen;
    /**
     * For edge facts this is the edge's from-node id.
     */
    public String primaryNodeId;

    public RecalledFact(Kind kind, String narrative, double score, double confidence,
                        double valence, String provenance, long lastSeen, String primaryNodeId) {
        this.kind = kind; this.narrative = narrative; this.score = score;
        this.confidence = confidence; this.valence = valence;
        this.provenance = provenance; this.lastSeen = lastSeen; this.primaryNodeId = primaryNodeId;
    }

    public boolean isHearsay() { return provenance != null; }
}
