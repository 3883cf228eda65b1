package com.garratia.colonymind.core.graph;

import com.garratia.colonymind.core.util.MathUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A relation between two nodes. Edges decay in weight and confidence but are
 * not deleted on time alone (they are pruned only when both weight and
 * reinforceCount are low).
 */
public final class KnowledgeEdge {

    public final String id;
    public final String fromId;
    public final String toId;
    public EdgeType type;

    public double weight;       // 0..1  associative strength (decays)
    public double confidence;   // 0..1  belief in the relation (erodes slowly)
    public double valence;      // -1..1 emotional charge of the relation (LOVES high, FEARS low)
    public long created;
    public long lastReinforced;
    public int reinforceCount;
    public String provenance;   // where the relation came from
    public final Map<String, String> attributes = new HashMap<>();

    public KnowledgeEdge(String fromId, EdgeType type, String toId, long now) {
        // The id keeps the type given here; later assignments to type do not update it.
        this.id = key(fromId, type, toId);
        this.fromId = fromId;
        this.toId = toId;
        this.type = type;
        this.created = now;
        this.lastReinforced = now;
        this.weight = 0.3;
        this.confidence = 1.0;
        this.valence = 0.0;
        this.reinforceCount = 0;
        this.provenance = null;
    }

    /** Edge key in the form "from|TYPE|to". */
    public static String key(String from, EdgeType type, String to) {
        return from + "|" + type.name() + "|" + to;
    }

    /**
     * Confidence always rises by the fixed 0.15 whatever the amount. Valence blends with w =
     * clamp01(0.3 + amount): amount 0.2 gives w 0.5, so valence 0 and delta 1 become 0.5; amount
     * 0.7 or more replaces valence with the delta.
     */
    public void reinforce(long now, double amount, double valenceDelta) {
        lastReinforced = now;
        reinforceCount++;
        weight = MathUtil.reinforce(weight, amount);
        confidence = MathUtil.reinforce(confidence, 0.15);
        double w = MathUtil.clamp01(0.3 + amount);
        valence = MathUtil.clamp(valence * (1 - w) + valenceDelta * w, -1.0, 1.0);
    }

    /** Decay weight/confidence toward a floor; returns new weight. */
    public double applyDecay(long now, double halfLife) {
        // A now earlier than lastReinforced counts as no time passed.
        long elapsed = Math.max(0, now - lastReinforced);
        // The floor grows with reinforcement: 20 reinforcements keep weight at least 0.05, 40 or
        // more at 0.10.
        double floor = MathUtil.clamp01(reinforceCount / 40.0) * 0.10;
        this.weight = Math.max(floor, weight * MathUtil.decayFactor(elapsed, halfLife));
        this.confidence = Math.max(0.05, confidence * MathUtil.decayFactor(elapsed, halfLife * 2.0));
        return weight;
    }
}
