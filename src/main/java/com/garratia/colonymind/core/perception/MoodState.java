package com.garratia.colonymind.core.perception;

import com.garratia.colonymind.core.util.MathUtil;

/**
 * Short-lived emotional state: a valence/arousal pair that drifts back toward
 * a resting baseline over time (emotional inertia, not amnesia).
 */
public final class MoodState {
    /** -1 (miserable) .. +1 (elated). */
    public double valence = 0.0;
    /** 0 (calm) .. 1 (agitated). */
    public double arousal = 0.2;

    /** The personality's resting baseline valence bias. */
    public double baseline = 0;

    public long lastUpdate = 0;

    /**
     * Drifts first, so the deltas land on the mood as of now and not on a stale value.
     */
    public void nudge(long now, double dValence, double dArousal, double halfLife) {
        driftToBaseline(now, halfLife);
        valence = MathUtil.clamp(valence + dValence, -1, 1);
        arousal = MathUtil.clamp01(arousal + dArousal);
        lastUpdate = now;
    }

    /** The mood exponentially returns to the baseline mood over time. */
    public void driftToBaseline(long now, double halfLife) {
        // A timestamp earlier than lastUpdate counts as zero elapsed time.
        long dt = Math.max(0, now - lastUpdate);
        double k = MathUtil.decayFactor(dt, halfLife);
        valence = baseline + (valence - baseline) * k;
        // Arousal rests at 0.15, not at its 0.2 starting value.
        arousal = 0.15 + (arousal - 0.15) * k;
        lastUpdate = now;
    }

    /** Short, human-readable mood label. */
    public String describe() {
        // Checked first, so agitated outranks every valence-based label.
        if (arousal > 0.6 && valence < -0.2) return "Agitated";
        if (valence > 0.4)  return (arousal > 0.5) ? "Excited" : "Content";
        if (valence < -0.4) return (arousal > 0.5) ? "Distressed" : "Gloomy";
        if (arousal > 0.55) return "Restless";
        if (valence < -0.1) return "Uneasy";
        return "Calm";
    }
}
