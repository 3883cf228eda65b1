package com.garratia.colonymind.core.personality;

import com.garratia.colonymind.core.util.MathUtil;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * A generated personality: trait values, quirks, and the behaviour multipliers
 * derived from them.
 */
public final class Personality {
    /**
     * Absent entries read as 0.5 through get().
     */
    public final Map<Trait, Double> traits = new EnumMap<>(Trait.class);
    public final Set<Quirk> quirks = EnumSet.noneOf(Quirk.class);
    public String styleId = "settler";
    /** 0..1 — how unusual this individual is compared to its city. */
    public double originality = 0.0;

    public double get(Trait t) { return traits.getOrDefault(t, 0.5); }
    /**
     * Every write through set() is clamped to 0..1; writing to the map directly skips the clamp.
     */
    public void set(Trait t, double v) { traits.put(t, MathUtil.clamp01(v)); }
    public boolean has(Quirk q) { return quirks.contains(q); }

    // === Behaviour multipliers ============================================

    /** How strongly emotions move this NPC. */
    public double emotionalGain() {
        // Neuroticism 0..1 gives 0.6..1.4 with no clamp. For example, 0.5 gives 1.0, and Stoic
        // turns that into 0.55.
        double base = 0.6 + (get(Trait.NEUROTICISM) * 0.8);
        if (has(Quirk.STOIC)) base *= 0.55;
        if (has(Quirk.ROMANTIC)) base *= 1.15;
        return base;
    }

    /** Fear sensitivity (low bravery / high neuroticism → scared easily). */
    public double fearSensitivity() {
        // The base is clamped before the quirks apply. For example, bravery 0.8 and neuroticism
        // 0.4 give 0.58, which returns 1.08.
        double s = MathUtil.clamp01(0.9 - (get(Trait.BRAVERY) * 0.6) + (get(Trait.NEUROTICISM) * 0.4));
        if (has(Quirk.COWARD)) s = MathUtil.clamp01(s + 0.35);
        if (has(Quirk.BRAVE_HEART)) s = MathUtil.clamp01(s - 0.35);
        return 0.5 + s; // 0.5..1.5
    }

    /** Chance of passing gossip on (0..1). */
    public double gossipChance() {
        // For example, extraversion 0.5 and gossipiness 0.5 give 0.15 + 0.25 + 0.2 = 0.6 before
        // quirks.
        double c = 0.15 + (get(Trait.EXTRAVERSION) * 0.5) + (get(Trait.GOSSIPINESS) * 0.4);
        if (has(Quirk.CHATTERBOX)) c += 0.25;
        if (has(Quirk.LONER)) c -= 0.30;
        if (has(Quirk.NOSY)) c += 0.10;
        return MathUtil.clamp01(c);
    }

    /** Chance that spreading a rumour distorts the facts. */
    public double distortionChance() {
        // Honesty 1 gives 0 and honesty 0 gives 0.6. With both quirks the result can reach 0.9.
        double d = (1.0 - get(Trait.HONESTY)) * 0.6;
        if (has(Quirk.BRAGGART)) d += 0.2;
        if (has(Quirk.SUPERSTITIOUS)) d += 0.1;
        return MathUtil.clamp01(d);
    }

    /** How readily this NPC trusts others (0..1). */
    public double trustPropensity() {
        // With traits in 0..1 this stays within 0.2..1.0, so a trusting floor of 0.2 always
        // remains.
        return MathUtil.clamp01(0.2 + (get(Trait.AGREEABLENESS) * 0.6) + (get(Trait.LOYALTY) * 0.2));
    }

    /** Bias added to mood drift (optimist → positive). -0.3..+0.3. */
    public double moodBias() {
        double b = 0.0;
        if (has(Quirk.OPTIMIST)) b += 0.15;
        if (has(Quirk.PESSIMIST)) b -= 0.15;
        // Each trait term adds at most ±0.05, so with in-range traits the total stays within ±0.25
        // and never reaches the clamp.
        b += (get(Trait.AGREEABLENESS) - 0.5) * 0.1;
        b -= (get(Trait.NEUROTICISM) - 0.5) * 0.1;
        return MathUtil.clamp(b, -0.3, 0.3);
    }

    /**
     * Credulity 0..1 — the chance this NPC accepts a directly-told rumour.
     * High agreeableness raises it; openness and conscientiousness above
     * the midpoint lower it; superstition and gullibility-leaning quirks
     * push it up. The sceptical mirror of this is {@link #skepticism()}.
     */
    public double credulity() {
        // For example, all traits at 0.5 give 0.5 + 0.15 - 0.175 - 0 = 0.475 before quirks.
        double c = 0.50
            + 0.30 * get(Trait.AGREEABLENESS)
            - 0.35 * get(Trait.OPENNESS)
            - 0.15 * (get(Trait.CONSCIENTIOUSNESS) - 0.5);
        if (has(Quirk.SUPERSTITIOUS)) c += 0.18;
        if (has(Quirk.NOSY))          c += 0.06;
        if (has(Quirk.PESSIMIST))     c += 0.05; // expects the worst
        return MathUtil.clamp01(c);
    }

    /** Skepticism = 1 - credulity. Doubts rather than crediting secondhand news. */
    public double skepticism() { return 1.0 - credulity(); }

    /**
     * Probability that this NPC invents a new detail (a fresh suspicion /
     * a new rumour strand). Driven by openness and imagination-style quirks,
     * with strong individual variance via {@link #originality}.
     */
    public double creativityChance() {
        // Without quirks this spans 0.02..0.25, and with both quirks it can reach 0.40.
        double c = 0.02 + originality * 0.15 + 0.08 * get(Trait.OPENNESS);
        if (has(Quirk.DAYDREAMER))    c += 0.10;
        if (has(Quirk.SUPERSTITIOUS)) c += 0.05;
        return MathUtil.clamp01(c);
    }

    /** Human-readable one-liner naming the strongest trait. */
    public String summaryLine() {
        // Best starts below any valid value so the first trait always takes the lead; ties keep
        // the earlier trait in enum order.
        Trait top = Trait.OPENNESS;
        double best = -1;
        for (Trait t : Trait.values()) {
            if (get(t) > best) { best = get(t); top = t; }
        }
        return "Dominant: " + label(top) + " (" + pct(best) + ")";
    }

    /** Capitalise a trait enum name for display ("CONSCIENTIOUSNESS" -> "Conscientiousness"). */
    public static String label(Trait t) {
        String s = t.name().toLowerCase().replace('_', ' ');
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String pct(double v) {
        // For example, 0.625 rounds half up to "63%".
        return Math.round(v * 100) + "%";
    }
}
