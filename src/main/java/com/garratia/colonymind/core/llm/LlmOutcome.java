package com.garratia.colonymind.core.llm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Result of an LLM consult. All fields have no-op defaults; an empty outcome changes nothing.
 */
public final class LlmOutcome {

    public static final class Belief {
        public String aboutEn, aboutFr;       // the named individual/kind this is about (EN key + FR label)
        public String relation;
        public double valence;
        public String noteEn, noteFr;         // short freeform note (may be null)

        /**
         * Prefers the English key and falls back to the French label, which may itself be null.
         */
        public String about() { return (aboutEn != null && !aboutEn.isEmpty()) ? aboutEn : aboutFr; }
    }

    /** Speech in the requested language (may be null = stay silent / keep fallback line). */
    public String speech;
    /** Speech in English and in French (each may be null). */
    public String speechEn, speechFr;
    public double moodShift = 0.0;        // immediate mood nudge
    public String intent;
    /**
     * Collections are final and start empty, so callers add to them instead of replacing them.
     */
    public final List<Belief> beliefs = new ArrayList<>();
    /** trait-axis name -> delta (slow drift). */
    public final Map<String, Double> traitNudges = new LinkedHashMap<>();
    /** Item ids the inhabitant came to avoid (negative taste learned). */
    public final List<String> avoid = new ArrayList<>();
    /** Item ids the inhabitant came to prize (positive taste learned). */
    public final List<String> seek = new ArrayList<>();

    /**
     * moodShift must be exactly 0.0; any nonzero value, however small, makes the outcome
     * non-empty.
     */
    public boolean empty() {
        return (speech == null || speech.isEmpty()) && moodShift == 0.0 && beliefs.isEmpty()
                && traitNudges.isEmpty() && avoid.isEmpty() && seek.isEmpty()
                && (intent == null || intent.isEmpty());
    }
}
