package com.garratia.colonymind.core.graph;

/** Decay / pruning configuration (time in game ticks). */
public final class GraphMaintenanceConfig {

    // Half-life of a node's salience when left untouched.
    public double nodeSalienceHalfLife = 48000.0;
    // Confidence survives much longer than salience.
    public double nodeConfidenceHalfLife = 120000.0;
    // Relations fade a little slower.
    public double edgeWeightHalfLife = 60000.0;
    // Below this weight (and reinforceCount<2) a relation is eligible for pruning.
    public double edgePruneThreshold = 0.06;
    // Salience threshold for node pruning.
    public double nodePruneThreshold = 0.05;
    // Hard cap on the number of nodes.
    public int maxNodes = 400;

    /**
     * Returns a new mutable instance on each call, so adjusting one caller's fields never changes
     * another's.
     */
    public static GraphMaintenanceConfig defaults() {
        return new GraphMaintenanceConfig();
    }
}
