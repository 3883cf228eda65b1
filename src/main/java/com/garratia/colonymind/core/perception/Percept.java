package com.garratia.colonymind.core.perception;

import com.garratia.colonymind.core.graph.NodeType;

/**
 * A candidate perception: one thing the citizen noticed, with its character.
 * Producers fill only what they know; the engine fills in the rest.
 */
public final class Percept {
    public PerceptType type;
    public long time;

    /** Id of the node this percept is about (already/will become known). */
    public String subjectId;
    public NodeType subjectType = NodeType.CONCEPT;
    public String subjectLabel = "";
    /** French label for the subject, or null. */
    public String subjectLabelFr = null;

    /** Optional place the event happened at. */
    public String placeId;
    public String placeLabel = "";

    /** Intensity override (0..1); negative = use the type default. */
    public double intensity = -1;
    /** Valence override (-1..1); {@code < -1} = use the type default. */
    public double valence = -2;

    /** If non-null: this is hearsay from that citizen id, not direct witness. */
    public String provenance = null;
    /** Optional note recorded on the subject node. */
    public String detail = null;

    public Percept(PerceptType type, long time) {
        this.type = type;
        this.time = time;
    }

    // --- fluent setters (method chaining for compact producers) -----------

    public Percept subject(String id, NodeType t, String label) {
        // Leaves any French label already set untouched.
        this.subjectId = id;
        this.subjectType = t;
        this.subjectLabel = label;
        return this;
    }

    /** Sets English and French subject labels together. */
    public Percept subject(String id, NodeType t, String labelEn, String labelFr) {
        this.subjectId = id;
        this.subjectType = t;
        this.subjectLabel = labelEn;
        this.subjectLabelFr = labelFr;
        return this;
    }

    /**
     * Changes only the French label; the English one stays as it is.
     */
    public Percept labelFr(String fr) {
        this.subjectLabelFr = fr;
        return this;
    }

    public Percept place(String id, String label) {
        this.placeId = id;
        this.placeLabel = label;
        return this;
    }

    public Percept intensity(double v)  { this.intensity = v;  return this; }
    public Percept valence(double v)    { this.valence = v;    return this; }
    /**
     * Any non-null id makes the engine treat this percept as hearsay.
     */
    public Percept from(String citizenId) { this.provenance = citizenId; return this; }
    public Percept detail(String d)     { this.detail = d;     return this; }

    /**
     * Any negative value means the type default; zero is a valid override.
     */
    public double effectiveIntensity() {
        return intensity < 0 ? type.baseIntensity : intensity;
    }

    /**
     * Only values below -1 mean the type default, so -1 itself is a valid override; the field
     * starts at -2 for that reason.
     */
    public double effectiveValence() {
        return valence < -1 ? type.baseValence : valence;
    }
}
