package com.garratia.colonymind.core.graph;

import com.garratia.colonymind.core.util.MathUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A node in the self's internal associative graph model.
 *
 * NOT a fact database: salience and confidence decay over time and are
 * re-inflated by observation. Decay alone never deletes a node — it only
 * loses salience.
 */
public final class KnowledgeNode {

    public final String id;
    public NodeType type;
    public String label;
    public final Map<String, String> attributes = new HashMap<>();

    public double salience;     // 0..1 how "present in mind" this entity is (decays)
    public double confidence;   // 0..1 how sure we are it exists/true (decays slowly)
    public double valence;      // -1..1 emotional charge (positive = liked/good)
    public long firstSeen;
    public long lastSeen;
    public int observationCount;

    /** Transient spreading-activation field (reset each query). Not persisted. */
    public transient double activation;

    /**
     * A new node starts with observationCount 0, so it has no salience floor until observed.
     */
    public KnowledgeNode(String id, NodeType type, String label, long now) {
        this.id = id;
        this.type = type;
        this.label = label;
        this.firstSeen = now;
        this.lastSeen = now;
        this.salience = 0.10;
        this.confidence = 1.0;
        this.valence = 0.0;
        this.observationCount = 0;
    }

    /** Observed contact: salience + confidence rise, valence blends toward the delta. */
    public void observe(long now, double intensity, double valenceDelta) {
        this.lastSeen = now;
        this.observationCount++;
        this.salience = MathUtil.reinforce(salience, 0.15 + 0.5 * MathUtil.clamp01(intensity));
        this.confidence = MathUtil.reinforce(confidence, 0.20);
        double w = MathUtil.clamp01(0.2 + intensity * 0.5);
        this.valence = MathUtil.clamp(valence * (1 - w) + valenceDelta * w, -1.0, 1.0);
    }

    /**
     * Exponential decay since last observation. Salience fades fast, confidence
     * erodes slower. Highly-observed nodes get a higher salience floor so they
     * settle as long-term memory rather than vanish entirely.
     */
    public double applyDecay(long now, double salienceHalfLife, double confidenceHalfLife) {
        // A now earlier than lastSeen counts as no time passed.
        long elapsed = Math.max(0, now - lastSeen);
        double sDecay = MathUtil.decayFactor(elapsed, salienceHalfLife);
        // 25 observations keep salience at least 0.075; 50 or more keep it at 0.15.
        double floor = MathUtil.clamp01(observationCount / 50.0) * 0.15;
        this.salience = Math.max(floor, salience * sDecay);
        this.confidence = Math.max(0.05, confidence * MathUtil.decayFactor(elapsed, confidenceHalfLife));
        return salience;
    }
}
