package com.garratia.colonymind.core.personality;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A city archetype (fortress, medieval, nordic, ...): the average trait means
 * and the spread NPCs deviate from those means with. Individual
 * {@link Personality} values are sampled around these — never identical to the
 * archetype, but statistically nudged toward it.
 */
public final class StyleProfile {
    /**
     * Used as the registry key and mixed into each NPC's seed; renaming it changes every
     * personality generated under this style.
     */
    public final String id;
    public final String displayName;
    public final String ethos; // short flavour line
    /**
     * Every trait is filled with 0.5 in the constructor, so mean(Trait) never needs its default.
     */
    public final Map<Trait, Double> traitMeans = new EnumMap<>(Trait.class);
    /** Standard deviation applied per-trait around the mean. */
    public final double traitSpread;
    /** Quirks this city is especially likely to produce. */
    public final List<Quirk> favouredQuirks = new ArrayList<>();

    public StyleProfile(String id, String displayName, String ethos, double traitSpread) {
        this.id = id;
        this.displayName = displayName;
        this.ethos = ethos;
        this.traitSpread = traitSpread;
        // Default means at 0.5; archetypes override the ones they care about.
        for (Trait t : Trait.values()) traitMeans.put(t, 0.5);
    }

    /**
     * Values are not clamped here; sampled trait values are clamped in PersonalityFactory.
     */
    public StyleProfile mean(Trait t, double v) { traitMeans.put(t, v); return this; }

    public StyleProfile quirks(Quirk... qs) {
        // Duplicates are kept and weight the pool toward that quirk.
        for (Quirk q : qs) favouredQuirks.add(q);
        return this;
    }

    public double mean(Trait t) { return traitMeans.getOrDefault(t, 0.5); }
}
