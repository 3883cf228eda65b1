package com.garratia.colonymind.core.util;

import java.nio.charset.StandardCharsets;

/**
 * Seeded, deterministic random numbers (SplitMix64): the same seed gives the same sequence on
 * every machine, so personalities and rolls can be replayed.
 */
public final class Rng {
    private long state;

    public Rng(long seed) {
        this.state = seed;
    }

    /** A stable 64-bit seed from a string (FNV-1a over its UTF-8 bytes). */
    public static long seedFromString(String s) {
        long h = 0xcbf29ce484222325L;
        for (byte b : (s == null ? "" : s).getBytes(StandardCharsets.UTF_8)) {
            h ^= (b & 0xFF);
            h *= 0x100000001b3L;
        }
        return h;
    }

    private long nextLong() {
        long z = (state += 0x9E3779B97F4A7C15L);
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** Uniform in [0, 1). */
    private double nextDouble() {
        return (nextLong() >>> 11) * 0x1.0p-53;
    }

    /** True with probability {@code p} (never for p &lt;= 0, always for p &gt;= 1). */
    public boolean chance(double p) {
        return nextDouble() < p;
    }

    /** Uniform in [0, bound); 0 when bound is 0 or less. */
    public int nextInt(int bound) {
        if (bound <= 0) return 0;
        return (int) Math.floorMod(nextLong(), (long) bound);
    }

    /** Uniform in [lo, hi). */
    public double range(double lo, double hi) {
        return lo + nextDouble() * (hi - lo);
    }

    /** Normal draw with the given mean and standard deviation (Box-Muller). */
    public double gaussian(double mean, double sd) {
        double u1 = 1.0 - nextDouble();   // (0, 1], so the log is finite
        double u2 = nextDouble();
        return mean + sd * Math.sqrt(-2.0 * Math.log(u1)) * Math.cos(2.0 * Math.PI * u2);
    }
}
