package com.garratia.colonymind.core.util;

/** Small numeric helpers shared by the graph, mood, gossip and decision code. */
public final class MathUtil {
    private MathUtil() {}

    /** {@code v} limited to {@code lo..hi}. */
    public static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    /** {@code v} limited to 0..1. */
    public static double clamp01(double v) {
        return clamp(v, 0.0, 1.0);
    }

    /**
     * Saturating rise toward 1: closes {@code amount} of the remaining gap, so 0.5 reinforced by
     * 0.2 gives 0.6 and the result never passes 1.
     */
    public static double reinforce(double current, double amount) {
        double c = clamp01(current);
        return clamp01(c + (1.0 - c) * clamp01(amount));
    }

    /**
     * Half-life decay factor: 1 at no elapsed time, 0.5 after one half-life, 0.25 after two.
     * A half-life of zero or less decays everything at once.
     */
    public static double decayFactor(double elapsed, double halfLife) {
        if (elapsed <= 0) return 1.0;
        if (halfLife <= 0) return 0.0;
        return Math.pow(0.5, elapsed / halfLife);
    }
}
