/*
 * Checks that Rng is a seeded, repeatable source. Equal seeds give equal draws, and string seeds
 * hash stably. Each draw kind stays within its range, and the gaussian has the requested mean and
 * spread.
 */
package com.garratia.colonymind.core.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RngTest {

    /**
     * Packs one draw of each kind into a string, so a whole step compares in a single assert.
     */
    private static String draw(Rng r) {
        return r.nextInt(1000) + " " + r.chance(0.5) + " " + r.range(2, 3) + " " + r.gaussian(0, 1);
    }

    @Test
    void sameSeedSameSequenceAndStableStringSeeds() {
        Rng a = new Rng(42), b = new Rng(42);
        for (int i = 0; i < 20; i++) assertEquals(draw(a), draw(b));
        assertNotEquals(draw(new Rng(42)), draw(new Rng(43)));

        // seedFromString gives the same seed for the same id and different seeds for ids that
        // differ by one character.
        assertEquals(Rng.seedFromString("1:1"), Rng.seedFromString("1:1"));
        assertNotEquals(Rng.seedFromString("1:1"), Rng.seedFromString("1:2"));
        assertEquals(0xcbf29ce484222325L, Rng.seedFromString(""));   // FNV-1a offset basis
    }

    @Test
    void drawsStayInTheirRangesAndGaussianHasItsMoments() {
        Rng r = new Rng(7);
        double sum = 0, sq = 0;
        // 20000 samples keep the sample mean and standard deviation within 0.01 of 0.5 and 0.2.
        int n = 20000;
        for (int i = 0; i < n; i++) {
            int k = r.nextInt(3);
            assertTrue(k >= 0 && k < 3);
            double x = r.range(1.1, 1.8);
            assertTrue(x >= 1.1 && x < 1.8);
            assertFalse(r.chance(0));
            assertTrue(r.chance(1));
            double g = r.gaussian(0.5, 0.2);
            sum += g;
            sq += g * g;
        }
        double mean = sum / n;
        assertEquals(0.5, mean, 0.01);
        // The standard deviation is the square root of the mean square minus the squared mean.
        assertEquals(0.2, Math.sqrt(sq / n - mean * mean), 0.01);
        // A bound of 0 gives 0 instead of throwing.
        assertEquals(0, r.nextInt(0));
    }
}
