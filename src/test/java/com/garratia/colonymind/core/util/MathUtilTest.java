/*
 * Pins the number rules used for fading and strengthening values: half-life decay, reinforcement
 * that closes part of the gap to one, and clamping.
 */
package com.garratia.colonymind.core.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MathUtilTest {

    @Test
    void decayHalvesEachHalfLife() {
        assertEquals(1.0, MathUtil.decayFactor(0, 100));
        // Zero or negative elapsed time gives no decay.
        assertEquals(1.0, MathUtil.decayFactor(-5, 100));
        assertEquals(0.5, MathUtil.decayFactor(100, 100), 1e-12);
        assertEquals(0.25, MathUtil.decayFactor(200, 100), 1e-12);
        // A half-life of zero sends any positive elapsed time straight to nothing.
        assertEquals(0.0, MathUtil.decayFactor(1, 0));
    }

    @Test
    void reinforceClosesPartOfTheGapAndNeverPassesOne() {
        // Reinforce adds the rate times the gap to one: 0.5 + 0.2 x 0.5 = 0.6.
        assertEquals(0.6, MathUtil.reinforce(0.5, 0.2), 1e-12);
        assertEquals(0.5, MathUtil.reinforce(0.5, 0));
        double v = 0;
        // After 200 steps at rate 0.9 the value lands exactly on 1.0, not just near it.
        for (int i = 0; i < 200; i++) v = MathUtil.reinforce(v, 0.9);
        assertEquals(1.0, v);
        // A rate above one still stops at 1.0.
        assertEquals(1.0, MathUtil.reinforce(0.3, 5));
    }

    @Test
    void clampBoundsBothSides() {
        assertEquals(-1.0, MathUtil.clamp(-3, -1, 1));
        assertEquals(0.3, MathUtil.clamp(0.3, -1, 1));
        assertEquals(1.0, MathUtil.clamp01(1.7));
        assertEquals(0.0, MathUtil.clamp01(-0.2));
    }
}
