package com.garratia.colonymind.core.personality;

import com.garratia.colonymind.core.util.MathUtil;
import com.garratia.colonymind.core.util.Rng;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates a deterministic {@link Personality} for an NPC.
 *
 * The seed is derived from the NPC's id and the city style, so the same
 * inputs always yield the same character. Per-individual jitter is sampled
 * around the city archetype means, and outliers get a much larger spread.
 */
public final class PersonalityFactory {

    private PersonalityFactory() {}

    /**
     * Build the personality for citizen {@code citizenId} local to the city
     * whose traits come from {@code style}. Stable: same id + same style →
     * same personality, always.
     */
    public static Personality create(String citizenId, StyleProfile style) {
        // Derive a per-NPC seed that also mixes the style so the same id under
        // a different city reads slightly differently.
        Rng rng = new Rng(Rng.seedFromString(citizenId) ^ Rng.seedFromString("style:" + style.id));

        Personality p = new Personality();
        p.styleId = style.id;

        // ~11% of NPCs are outliers with a wide spread.
        boolean outlier = rng.chance(0.11);
        // For example, fortress spread 0.10 becomes 0.26 for an outlier.
        double spread = style.traitSpread * (outlier ? 2.6 : 1.0);

        double deviationSum = 0.0;
        // The draw sequence follows Trait.values() order, so reordering traits or adding draws
        // anywhere changes every generated personality.
        for (Trait t : Trait.values()) {
            double mean = style.mean(t);
            double v = MathUtil.clamp01(rng.gaussian(mean, spread));
            p.set(t, v);
            // Deviation is measured after clamping. An average deviation of 0.25 maps to
            // originality 1.0, and 0.05 maps to 0.2.
            deviationSum += Math.abs(v - mean);
        }
        // Originality: how far this NPC deviates from its city on average.
        p.originality = MathUtil.clamp01(deviationSum / Trait.values().length / 0.25
            + (outlier ? 0.3 : 0.0));

        // Quirks: the style's favoured set plus random extras.
        List<Quirk> pool = new ArrayList<>(style.favouredQuirks);
        // This gives 1 or 2 draws, plus 1 more 20% of the time; duplicates collapse in the set, so
        // fewer quirks may result.
        int quirkCount = 1 + rng.nextInt(2) + (rng.chance(0.2) ? 1 : 0);
        for (int i = 0; i < quirkCount; i++) {
            if (!pool.isEmpty() && rng.chance(0.7)) {
                // Removing from the pool stops a favoured quirk being drawn twice; duplicates in
                // favouredQuirks still raise its odds.
                p.quirks.add(pool.remove(rng.nextInt(pool.size())));
            } else {
                // Any quirk can come from this branch, including one that conflicts with a quirk
                // already held.
                p.quirks.add(Quirk.values()[rng.nextInt(Quirk.values().length)]);
            }
        }
        // Outliers get one extra random quirk.
        if (outlier) p.quirks.add(Quirk.values()[rng.nextInt(Quirk.values().length)]);

        // Drop contradictory pairs deterministically.
        dropConflict(p, Quirk.OPTIMIST, Quirk.PESSIMIST, rng);
        dropConflict(p, Quirk.BRAVE_HEART, Quirk.COWARD, rng);
        dropConflict(p, Quirk.LONER, Quirk.CHATTERBOX, rng);

        return p;
    }

    private static void dropConflict(Personality p, Quirk a, Quirk b, Rng rng) {
        if (p.has(a) && p.has(b)) {
            p.quirks.remove(rng.chance(0.5) ? a : b);
        }
    }
}
