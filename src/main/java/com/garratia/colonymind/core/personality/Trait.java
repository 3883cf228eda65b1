package com.garratia.colonymind.core.personality;

/**
 * The ten personality traits. Values are continuous 0..1. The first five map
 * onto the classic Big Five; the rest are city-flavoured dimensions
 * (honesty / bravery / loyalty / industry / gossiping).
 */
public enum Trait {
    /**
     * Declaration order sets the values() order, which fixes the draw order in PersonalityFactory
     * and the tie-break in summaryLine.
     */
    OPENNESS,           // curiosity, novelty-seeking
    CONSCIENTIOUSNESS,  // discipline, reliability
    EXTRAVERSION,       // sociability, talkativeness
    AGREEABLENESS,      // warmth, cooperation, trust
    NEUROTICISM,        // emotional volatility, anxiety
    HONESTY,            // truthfulness when relaying gossip
    BRAVERY,            // fear resistance
    LOYALTY,            // devotion to the settlement
    INDUSTRIOUSNESS,    // work drive
    GOSSIPINESS;        // propensity to share / embellish news

    /** Parse by name, defaulting to {@link #OPENNESS} for unknowns. */
    public static Trait fromName(String s) {
        // The match is case-sensitive on the exact constant name; a null or unmatched name yields
        // OPENNESS.
        try { return Trait.valueOf(s); } catch (Exception e) { return OPENNESS; }
    }
}
