/*
 * Enumerates the relation kinds an edge can carry, each pairing a default valence in -1..1 with a
 * symmetry flag; KnowledgeGraph copies defaultValence into a new edge before its first
 * reinforcement blends it.
 */
package com.garratia.colonymind.core.graph;

/**
 * Relation types between nodes.
 * Symmetric relations have identical meaning in both directions.
 */
public enum EdgeType {
    KNOWS(0.0, true),
    FRIEND_OF(0.60, true),
    LOVES(0.90, true),
    DISLIKES(-0.50, false),
    FEARS(-0.70, false),
    TRUSTS(0.50, false),
    RESENTS(-0.60, false),
    ADMIRES(0.50, false),
    LOCATED_AT(0.0, false),
    NEAR(0.0, true),
    LIVES_AT(0.20, false),
    WORKS_AT(0.10, false),
    WITNESSED(0.0, false),
    PARTICIPATED_IN(0.0, false),
    CAUSED(0.0, false),
    HAPPENED_AT(0.0, false),
    INVOLVES(0.0, true),
    OWNS(0.20, false),
    WANTS(0.30, false),
    TOLD_BY(0.0, false),
    HEARD_ABOUT(0.0, false),
    FEELS(0.0, false),
    RELATED_TO(0.0, true);

    /** Emotional valence this relation *projects* when viewed abstractly (-1..1). */
    public final double defaultValence;
    public final boolean symmetric;

    EdgeType(double defaultValence, boolean symmetric) {
        this.defaultValence = defaultValence;
        this.symmetric = symmetric;
    }

    /**
     * valueOf is case-sensitive, so "loves" yields RELATED_TO; any unmatched name, and null (whose
     * exception is also caught), falls back to RELATED_TO instead of throwing.
     */
    public static EdgeType fromName(String s) {
        try {
            return valueOf(s);
        } catch (Exception e) {
            return RELATED_TO;
        }
    }
}
