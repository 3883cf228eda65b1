package com.garratia.colonymind.core.decision;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>What a citizen intends to do, expressed as movement-ready <strong>pulls</strong>.
 *
 * <p>Threats and dislikes become things to avoid, attachments become things to seek. Each pull is
 * magnitude-tagged so a body can blend them into a single steering direction, e.g. "avoid the goblin (0.9)".
 */
public final class BehaviorPlan {

    /** How a citizen reacts to a threat: fight / flee / freeze. */
    public enum ThreatResponse { FIGHT, FLEE, FREEZE }

    /**
     * A directional pull toward or away from something in the world. The direction is given by the list
     * it is in ({@link #seek} or {@link #avoid}).
     */
    public static final class Pull {
        /** Target node id (e.g. "monster:goblin1", "event:duel"). */
        public final String nodeId;
        /** Human label of the target. */
        public final String label;
        /** How strongly — 0..1. Magnitude, not sign; sign is carried by which list it's in. */
        public final double strength;

        /**
         * Stores values as given; DecisionEngine clamps each strength into 0..1 before building a
         * Pull, and a haunt pull is half of an already clamped value.
         */
        public Pull(String nodeId, String label, double strength) {
            this.nodeId = nodeId;
            this.label = label;
            this.strength = strength;
        }
    }

    // ---- baselines (set from mood + personality) ----------------------------------------------

    /** Mood-driven happiness change, scaled from mood valence. */
    public double happinessDelta = 0.0;
    /** Eagerness to work, 0..1. Industriousness + mood + conscientiousness. */
    public double workEagerness = 0.5;
    /** Eagerness to be near others, 0..1. Extraversion + recent mood. */
    public double sociability = 0.5;
    /** How wary, 0..1. Neuroticism + cowardice + recent danger memories. */
    public double alertness = 0.2;

    // ---- directional pulls --------------------------------------------------------------------

    /** Things this citizen wants to move away from. Strongest threat first. */
    public final List<Pull> avoid = new ArrayList<>();
    /** Things this citizen is drawn toward. Strongest attraction first. */
    public final List<Pull> seek = new ArrayList<>();

    // ---- speech ------------------------------------------------------------------------------

    /** Something the agent felt like saying this tick (already filtered through its quirks), or null. */
    public String utterance;
    /**
     * Set to "worry", "cheer" or "musing" by DecisionEngine from the recalled fact's valence;
     * stays null when nothing was said.
     */
    public String utteranceCategory;
    public boolean utteranceFromLlm = false;

    /**
     * An empty string counts as no utterance.
     */
    public boolean hasUtterance() { return utterance != null && !utterance.isEmpty(); }

    /**
     * Returns null on an empty list; index 0 is the strongest only because DecisionEngine sorts
     * both lists descending.
     */
    public Pull topAvoid() { return avoid.isEmpty() ? null : avoid.get(0); }
    public Pull topSeek() { return seek.isEmpty() ? null : seek.get(0); }
}
