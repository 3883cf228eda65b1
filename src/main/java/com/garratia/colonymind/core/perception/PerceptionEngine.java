/*
 * Records what one citizen perceives. perceive takes a Percept and bends its intensity and valence
 * through personality traits and hearsay. It then writes the subject node, a self-to-subject edge,
 * an optional event node with its links, place links and sometimes an imagined concept link into
 * the shared KnowledgeGraph. It finishes by nudging the shared MoodState, resetting its baseline
 * to the personality's mood bias each time. The constructor creates the self node that every
 * experiential edge starts from.
 */
package com.garratia.colonymind.core.perception;

import com.garratia.colonymind.core.graph.EdgeType;
import com.garratia.colonymind.core.graph.KnowledgeEdge;
import com.garratia.colonymind.core.graph.KnowledgeGraph;
import com.garratia.colonymind.core.graph.KnowledgeNode;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.personality.Personality;
import com.garratia.colonymind.core.personality.Quirk;
import com.garratia.colonymind.core.personality.Trait;
import com.garratia.colonymind.core.util.MathUtil;
import com.garratia.colonymind.core.util.Rng;

/**
 * Turns {@link Percept}s into graph memory, filtered through personality and
 * mood. Owns the creative side too: random links through cultural concepts.
 */
public final class PerceptionEngine {

    public static final String SELF = "self";

    private final KnowledgeGraph graph;
    private final Personality personality;
    private final MoodState mood;
    private final Rng rng;

    public PerceptionEngine(KnowledgeGraph graph, Personality personality,
                            MoodState mood, long noiseSeed) {
        this.graph = graph;
        this.personality = personality;
        this.mood = mood;
        this.rng = new Rng(noiseSeed);
        graph.addOrGet(SELF, NodeType.SELF, "Me", 0);
    }

    /** Folds a percept into the graph. Returns the subject node it touched. */
    public KnowledgeNode perceive(Percept p) {
        final long now = p.time;
        // Clamping before the filters bounds an override above 1, so it cannot inflate the later
        // weights.
        double intensity = MathUtil.clamp01(p.effectiveIntensity());
        double valence = p.effectiveValence();

        // --- filters: personality + mood shape the emotional signal --------
        if (p.type.threat) {
            intensity = MathUtil.clamp01(intensity * personality.fearSensitivity());
        }
        if (p.type.social) {
            // The intensity is clamped again after scaling; for example, an extraversion of 0.5
            // gives a factor of exactly 1.0 and leaves intensity unchanged.
            intensity = MathUtil.clamp01(intensity * (0.7 + personality.get(Trait.EXTRAVERSION) * 0.6));
        }
        // For example, valence -0.9 with gain 1.2 and bias 0.1 gives -1.08 + 0.1 = -0.98, already
        // inside the clamp.
        valence = MathUtil.clamp(valence * personality.emotionalGain() + personality.moodBias(), -1, 1);

        // Hearsay is thinner: lower intensity, capped confidence.
        boolean hearsay = p.provenance != null;
        // This is applied after the clamps, so hearsay intensity tops out at 0.6. The reduced
        // value feeds every later weight, the event threshold and the mood nudge.
        if (hearsay) intensity *= 0.6;

        // --- subject node ----------------------------------------------------
        KnowledgeNode subject = graph.addOrGet(p.subjectId, p.subjectType, p.subjectLabel, now);
        // Labels are stored only when non-empty, so a later percept with a blank label keeps the
        // earlier one.
        if (p.subjectLabel != null && !p.subjectLabel.isEmpty()) {
            subject.attributes.put("label:en", p.subjectLabel);
        }
        if (p.subjectLabelFr != null && !p.subjectLabelFr.isEmpty()) {
            subject.attributes.put("label:fr", p.subjectLabelFr);
        }
        subject.observe(now, intensity, valence);
        // Math.min keeps any lower confidence already held, so hearsay can lower but never raise
        // it.
        if (hearsay) subject.confidence = Math.min(subject.confidence, 0.6);
        if (p.detail != null) subject.attributes.put("note", p.detail);

        // --- self → subject (the core experiential edge) -----------------------
        double amount = 0.2 + intensity * 0.6;
        // The reinforcement amount is 0.2 + intensity * 0.6. An intensity of 0.5 adds 0.5, full
        // intensity adds 0.8, and capped hearsay adds at most 0.56.
        KnowledgeEdge rel = graph.addOrReinforce(SELF, p.type.relation, p.subjectId,
                now, amount, valence);
        if (hearsay) {
            rel.provenance = p.provenance;
            rel.confidence = Math.min(rel.confidence, 0.6);
        }

        // --- notable events get their own node for later reference ---------------
        if (intensity >= 0.4 || p.type.threat) {
            // Type plus game time, so two same-type percepts in the same tick share one event
            // node.
            String evId = "event:" + p.type.name().toLowerCase() + ":" + now;
            KnowledgeNode ev = graph.addOrGet(evId, NodeType.EVENT,
                    describeEvent(p), now);
            ev.attributes.put("percept", p.type.name());
            ev.attributes.put("subj", p.subjectLabel != null && !p.subjectLabel.isEmpty()
                    ? p.subjectLabel : "");
            if (p.subjectLabelFr != null && !p.subjectLabelFr.isEmpty()) {
                ev.attributes.put("subjFr", p.subjectLabelFr);
            }
            ev.observe(now, intensity, valence);
            // This is set after observe, so the event node carries exactly this percept's filtered
            // valence.
            ev.valence = valence;
            // The witness weight 0.5 + intensity * 0.5 spans 0.5 to 1.0, which is heavier than the
            // basic experiential edge.
            graph.addOrReinforce(SELF, EdgeType.WITNESSED, evId, now, 0.5 + intensity * 0.5, valence);
            graph.addOrReinforce(evId, EdgeType.INVOLVES, p.subjectId, now, 0.6, valence);
            if (p.placeId != null) {
                // Ensures the place node exists before the HAPPENED_AT edge points at it.
                graph.addOrGet(p.placeId, NodeType.PLACE, p.placeLabel, now);
                graph.addOrReinforce(evId, EdgeType.HAPPENED_AT, p.placeId, now, 0.5, 0);
            }
            // A grudge holder grinds strong negatives into bedrock.
            if (personality.has(Quirk.GRUDGE_HOLDER) && valence < -0.2) {
                // Fixed bumps are applied to both the event and the subject for each negative
                // percept with valence below -0.2.
                ev.observationCount += 6;
                subject.observationCount += 3;
            }
        }

        // --- place edges ----------------------------------------------------------
        if (p.placeId != null) {
            // This runs whether or not an event was recorded, tying both self and subject to the
            // place with small fixed weights.
            graph.addOrGet(p.placeId, NodeType.PLACE, p.placeLabel, now);
            graph.addOrReinforce(SELF, EdgeType.LOCATED_AT, p.placeId, now, 0.15, 0);
            graph.addOrReinforce(p.subjectId, EdgeType.NEAR, p.placeId, now, 0.2, 0);
        }

        // --- creative spark: by personality-driven chance, link to a concept --
        if (rng.chance(personality.creativityChance())) {
            // The link receives the already filtered valence, which formCreativeLink halves.
            formCreativeLink(p.subjectId, now, valence);
        }

        // --- mood response: inertia-carrying, personality-tinted --------------------
        mood.baseline = personality.moodBias();
        // The baseline is set first, so the drift inside nudge pulls toward this personality's
        // bias. With valence -0.8 and intensity 0.9, the nudge is -0.36 to valence and +0.36 to
        // arousal, with a half-life of 4000 in the percepts' time units.
        mood.nudge(now, valence * intensity * 0.5, intensity * 0.4, 4_000);

        return subject;
    }

    // --- cultural imagination ---------------------------------------------------

    private static final String[][] SUPERSTITIOUS_SEEDS = {
            {"luck", "luck", "la chance"}, {"omen", "an omen", "un présage"},
            {"spirits", "the spirits", "les esprits"}, {"fate", "fate", "le destin"},
            {"old_gods", "the old gods", "les anciens dieux"}
    };
    /**
     * Each row holds the concept id suffix, the English label and the French label, read as c[0],
     * c[1] and c[2] in formCreativeLink.
     */
    private static final String[][] DEFAULT_SEEDS = {
            {"future", "the future", "l'avenir"}, {"home", "home", "le foyer"},
            {"ambition", "ambition", "l'ambition"}, {"wilds", "the wilds", "les terres sauvages"},
            {"hunch", "a hunch", "une intuition"}, {"idea", "an idea", "une idée"}
    };

    /** Ties the subject to a randomly chosen cultural concept. */
    private void formCreativeLink(String subjectId, long now, double valence) {
        String[][] pool = personality.has(Quirk.SUPERSTITIOUS) ? SUPERSTITIOUS_SEEDS : DEFAULT_SEEDS;
        String[] c = pool[rng.nextInt(pool.length)];
        // A fixed id per seed means repeated picks reinforce one shared concept node instead of
        // creating new ones.
        String cid = "concept:" + c[0];
        KnowledgeNode node = graph.addOrGet(cid, NodeType.CONCEPT, c[1], now);
        node.attributes.put("label:en", c[1]);
        node.attributes.put("label:fr", c[2]);
        KnowledgeEdge e = graph.addOrReinforce(subjectId, EdgeType.RELATED_TO,
                cid, now, 0.3, valence * 0.5);
        // Marks the edge as imagined, so it can be distinguished from edges formed by perception.
        e.attributes.put("origin", "imagined");
    }

    /**
     * Builds the English title given to new event nodes, using "something" when the subject label
     * is null or empty.
     */
    private String describeEvent(Percept p) {
        String subj = (p.subjectLabel != null && !p.subjectLabel.isEmpty())
                ? p.subjectLabel : "something";
        return switch (p.type) {
            case WAS_ATTACKED     -> "was attacked by " + subj;
            case SAW_HOSTILE      -> "spotted " + subj + " lurking nearby";
            case RECEIVED_GIFT    -> "received a gift from " + subj;
            case WITNESSED_DEATH  -> "witnessed the death of " + subj;
            case COMPLETED_WORK   -> "finished work: " + subj;
            case FAILED_WORK      -> "struggled with " + subj;
            case CELEBRATION      -> "celebrated " + subj;
            case WAS_WRONGED      -> "felt wronged by " + subj;
            case WAS_HELPED       -> "was helped by " + subj;
            // Other types use the lowercased type name with spaces; for example, JOB_ASSIGNED with
            // subject "Forge" gives "job assigned Forge".
            default               -> p.type.name().toLowerCase().replace('_', ' ') + " " + subj;
        };
    }
}
