package com.garratia.colonymind.core.text;

import java.util.HashMap;
import java.util.Map;

/**
 * Conceptual projection used as the embedding stand-in:
 * bag of words + character trigrams hashed into a fixed pseudo-dimension space,
 * compared by cosine. Captures morphological/thematic overlap well enough for
 * recalling memories without any model or raw-feature storage.
 */
public final class ConceptVector {
    /**
     * Hashed feature key to summed weight. Keys that collide on the 32-bit hash share one slot and
     * add up.
     */
    private final Map<Integer, Double> weights = new HashMap<>();
    private double norm = 0;

    /** Projects {@code text} into a concept vector; null gives an empty vector. */
    public static ConceptVector of(String text) {
        ConceptVector v = new ConceptVector();
        if (text == null) return v;
        // Anything but ASCII letters, digits and space becomes a space, so punctuation also splits
        // words.
        String cleaned = text.toLowerCase().replaceAll("[^a-z0-9 ]", " ");
        for (String tok : cleaned.split("\\s+")) {
            // Skips one-letter words and the empty token split gives for leading whitespace.
            if (tok.length() < 2) continue;
            v.add(hash(tok), 1.0);
            // Character trigrams catch related word forms ("farming"/"farmed").
            for (int i = 0; i + 3 <= tok.length(); i++) {
                // The "_" prefix keeps trigram keys apart from three-letter words. "farming" adds
                // one word key at 1.0 and five trigrams at 0.4.
                v.add(hash("_" + tok.substring(i, i + 3)), 0.4);
            }
        }
        // The norm is fixed here. cosine() reads it and never recomputes it.
        v.finish();
        return v;
    }

    private void add(int key, double w) {
        weights.merge(key, w, Double::sum);
    }

    private void finish() {
        double s = 0;
        for (double w : weights.values()) s += w * w;
        norm = Math.sqrt(s);
    }

    /** Cosine similarity with {@code other}, in [0,1]; 0 when either vector is empty. */
    public double cosine(ConceptVector other) {
        if (norm == 0 || other.norm == 0) return 0;
        // Walks the smaller map and looks each key up in the larger one.
        Map<Integer, Double> a = weights.size() <= other.weights.size() ? weights : other.weights;
        Map<Integer, Double> b = a == weights ? other.weights : weights;
        double dot = 0;
        for (Map.Entry<Integer, Double> e : a.entrySet()) {
            Double bw = b.get(e.getKey());
            if (bw != null) dot += e.getValue() * bw;
        }
        // All weights are positive, so the result stays in [0,1].
        return dot / (norm * other.norm);
    }

    private static int hash(String s) {
        int h = 0x811c9dc5; // FNV-1a
        for (int i = 0; i < s.length(); i++) {
            h ^= s.charAt(i);
            h *= 0x01000193;
        }
        return h;
    }
}
