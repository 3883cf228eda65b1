/*
 * Defines the fixed catalogue of perceivable happenings, each carrying default numbers that a
 * Percept falls back to and that PerceptionEngine reads while folding it into memory. Constructor
 * arguments run in the order valence, intensity, relation, threat, social. The valence and
 * intensity apply only when a Percept leaves its own override unset. The relation picks the edge
 * drawn from the self node to the subject. The two flags choose which personality filters apply
 * and whether an event node is forced.
 */
package com.garratia.colonymind.core.perception;

import com.garratia.colonymind.core.graph.EdgeType;

/**
 * The vocabulary of things a citizen can perceive. Each type carries a default
 * valence (emotional charge), base intensity (salience), the edge relation it
 * forms, and flags used by the {@link PerceptionEngine} to shape weights.
 */
public enum PerceptType {
    // --- people & creatures -------------------------------------------------
    SAW_PERSON        (0.05, 0.25, EdgeType.KNOWS,         false, false),
    SAW_FRIEND        (0.35, 0.40, EdgeType.FRIEND_OF,     false, false),
    SAW_CREATURE      (0.0,  0.20, EdgeType.KNOWS,         false, false),
    /**
     * Threat types always get an event node in the engine, even when filtered intensity falls
     * under 0.4. This type's 0.60 is first multiplied by the personality's fear sensitivity.
     */
    SAW_HOSTILE       (-0.5, 0.60, EdgeType.FEARS,         true,  false),
    WAS_ATTACKED      (-0.9, 0.95, EdgeType.FEARS,         true,  false),
    ATTACKED_ENEMY    (-0.2, 0.70, EdgeType.DISLIKES,      true,  false),
    GOT_HURT          (-0.7, 0.80, EdgeType.RELATED_TO,    true,  false),
    RECEIVED_GIFT     (0.8,  0.70, EdgeType.FRIEND_OF,     false, true),
    WAS_HELPED        (0.6,  0.50, EdgeType.TRUSTS,        false, true),
    WAS_WRONGED       (-0.7, 0.75, EdgeType.RESENTS,       false, false),

    // --- work & survival ----------------------------------------------------
    COMPLETED_WORK    (0.3,  0.35, EdgeType.RELATED_TO,    false, false),
    FAILED_WORK       (-0.35, 0.40, EdgeType.RELATED_TO,   false, false),
    ATE_FOOD          (0.25, 0.20, EdgeType.WANTS,         false, false),
    WENT_HUNGRY       (-0.4, 0.50, EdgeType.RELATED_TO,    true,  false),
    /**
     * Non-threat types with a default below 0.4, like this 0.15, create no event node unless the
     * percept supplies a higher intensity.
     */
    SLEPT_WELL        (0.2,  0.15, EdgeType.RELATED_TO,    false, false),

    // --- places & world -----------------------------------------------------
    VISITED_PLACE     (0.05, 0.25, EdgeType.LOCATED_AT,    false, false),
    ADMIRED_BUILD     (0.4,  0.30, EdgeType.ADMIRES,       false, false),
    WEATHER           (-0.05, 0.15, EdgeType.RELATED_TO,   false, false),

    // --- heavy / social events ----------------------------------------------
    WITNESSED_DEATH   (-0.8, 0.90, EdgeType.WITNESSED,     true,  false),
    CELEBRATION       (0.7,  0.60, EdgeType.RELATED_TO,    false, false),
    SOCIAL_CHAT       (0.2,  0.30, EdgeType.FRIEND_OF,     false, false),

    // --- roles, needs & story -------------------------------------------------
    JOB_ASSIGNED      (0.35, 0.50, EdgeType.WORKS_AT,      false, false),
    JOB_LOST          (-0.4, 0.55, EdgeType.RELATED_TO,    false, false),
    PROMOTED          (0.6,  0.60, EdgeType.RELATED_TO,    false, false),
    SKILL_UP          (0.45, 0.40, EdgeType.RELATED_TO,    false, false),
    HOME_ASSIGNED     (0.4,  0.45, EdgeType.LIVES_AT,      false, false),
    ADMIRED_HOME      (0.3,  0.30, EdgeType.ADMIRES,       false, false),
    REQUEST_MADE      (0.1,  0.35, EdgeType.WANTS,         false, false),
    REQUEST_FILLED    (0.5,  0.45, EdgeType.WANTS,         false, true),
    REQUEST_DENIED    (-0.5, 0.50, EdgeType.RELATED_TO,    false, false),
    QUEST_STARTED     (0.4,  0.50, EdgeType.PARTICIPATED_IN, false, false),
    QUEST_DONE        (0.7,  0.60, EdgeType.PARTICIPATED_IN, false, false),
    FELL_SICK         (-0.6, 0.70, EdgeType.RELATED_TO,    true,  false),
    RECOVERED         (0.5,  0.40, EdgeType.RELATED_TO,    false, false),
    UNHAPPY_NEED      (-0.45, 0.50, EdgeType.RELATED_TO,   false, false),

    // --- player interaction, life events, rumours, milestones --------------------
    MET_PLAYER        (0.2,  0.40, EdgeType.KNOWS,         false, true),
    PARTNER_BONDED    (0.85, 0.70, EdgeType.LOVES,         false, true),
    CHILD_BORN        (0.9,  0.80, EdgeType.LOVES,         false, true),
    MOURNED           (-0.85, 0.85, EdgeType.RELATED_TO,   true,  false),
    COLONY_RAIDED     (-0.75, 0.85, EdgeType.FEARS,        true,  false),
    RAID_SURVIVED     (0.55, 0.60, EdgeType.RELATED_TO,    false, false),
    /** Another citizen seen at work. */
    SAW_COWORKER      (0.15, 0.25, EdgeType.KNOWS,         false, true),
    /**
     * Hearsay handling in the engine (the 0.6 intensity factor and the confidence cap) is keyed on
     * the percept's provenance, not on this type, so this type only contributes its HEARD_ABOUT
     * relation and defaults.
     */
    HEARD_RUMOR       (0.0,  0.30, EdgeType.HEARD_ABOUT,   false, false);

    /**
     * Read by Percept.effectiveValence only when the percept's own valence is below -1, which is
     * the case for its initial -2.
     */
    public final double baseValence;
    /**
     * Read by Percept.effectiveIntensity only when the percept's own intensity is negative, as its
     * initial -1 is.
     */
    public final double baseIntensity;
    public final EdgeType relation;
    /**
     * When true, intensity is multiplied by fear sensitivity and an event node is recorded
     * regardless of the 0.4 threshold.
     */
    public final boolean threat;
    /**
     * When true, intensity is scaled by 0.7 + extraversion * 0.6. None of the listed types sets
     * both this and threat.
     */
    public final boolean social;

    PerceptType(double baseValence, double baseIntensity, EdgeType relation,
                boolean threat, boolean social) {
        this.baseValence = baseValence;
        this.baseIntensity = baseIntensity;
        this.relation = relation;
        this.threat = threat;
        this.social = social;
    }
}
