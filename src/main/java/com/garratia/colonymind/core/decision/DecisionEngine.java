package com.garratia.colonymind.core.decision;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.graph.EdgeType;
import com.garratia.colonymind.core.graph.KnowledgeEdge;
import com.garratia.colonymind.core.graph.KnowledgeNode;
import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.perception.MoodState;
import com.garratia.colonymind.core.personality.Personality;
import com.garratia.colonymind.core.personality.Quirk;
import com.garratia.colonymind.core.personality.Trait;
import com.garratia.colonymind.core.rag.RecalledFact;
import com.garratia.colonymind.core.util.MathUtil;
import com.garratia.colonymind.core.util.Rng;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>Turns a {@link CitizenBrain}'s state — mood, fears, attachments, personality — into a
 * {@link BehaviorPlan} of directional pulls and an optional utterance, <em>without</em> issuing
 * sequenced actions.
 *
 * <p>A feeling ("afraid of the goblin") makes the goblin repulsive; a social tie ("Alice is a friend")
 * makes Alice attractive. The body steers by blending those pulls.
 */
public final class DecisionEngine {

    private DecisionEngine() { }

    /** Decide everything in one pass, using the brain's own language. */
    public static BehaviorPlan decide(CitizenBrain brain, long now, Rng rng) {
        return decide(brain, now, rng, brain.lang);
    }

    public static BehaviorPlan decide(CitizenBrain brain, long now, Rng rng, Lang lang) {
        BehaviorPlan plan = new BehaviorPlan();
        Personality p = brain.personality;
        MoodState mood = brain.mood;

        // --- baselines from mood + personality ------------------------------------------------
        plan.happinessDelta = mood.valence * 0.6;
        // Example: extraversion 0.6, valence 0, no quirks gives 0.3 + 0.15 = 0.45; LONER alone can
        // cut up to 0.25.
        plan.sociability = MathUtil.clamp01(
            0.5 * p.get(Trait.EXTRAVERSION) + 0.3 * (mood.valence + 1) / 2
                + (p.has(Quirk.LONER) ? -0.25 : 0) + (p.has(Quirk.CHATTERBOX) ? 0.2 : 0));
        // Example: industriousness 0.5, conscientiousness 0.4, valence -0.5 gives 0.35 + 0.2 + 0.1
        // - 0.15 = 0.5.
        plan.workEagerness = MathUtil.clamp01(
            0.35 + 0.4 * p.get(Trait.INDUSTRIOUSNESS) + 0.25 * p.get(Trait.CONSCIENTIOUSNESS)
                + 0.3 * mood.valence);

        // --- threat pulls: who/what should I keep away from? ----------------------------------
        for (var e : brain.graph.outgoing("self")) {
            double sign = threatWeight(e.type);
            if (sign <= 0) continue;
            KnowledgeNode target = brain.graph.node(e.toId);
            if (target == null) continue;
            // Confidence scales the weight from 40% to 100%, so an unsure edge still counts.
            // Example: FEARS, weight 0.8, confidence 0.5 gives 0.8 * 0.7 * 1.0 = 0.56.
            double strength = MathUtil.clamp01(e.weight * (0.4 + 0.6 * e.confidence) * sign);
            // Weak threats below 0.15 are dropped, but their haunts below are still added at half
            // strength.
            if (strength > 0.15) plan.avoid.add(new BehaviorPlan.Pull(e.toId, safe(target.label), strength));
            // A feared/hated thing makes its near-vicinity unpleasant too — flee its haunts, not just it.
            for (var near : brain.graph.touching(e.toId)) {
                if (near.type != EdgeType.NEAR && near.type != EdgeType.HAPPENED_AT) continue;
                // A NEAR or HAPPENED_AT edge may point either way, so take whichever end is not
                // the threat.
                String placeId = near.fromId.equals(e.toId) ? near.toId : near.fromId;
                KnowledgeNode place = brain.graph.node(placeId);
                if (place != null) plan.avoid.add(new BehaviorPlan.Pull(placeId, safe(place.label), strength * 0.5));
            }
        }
        // Sort before dedup so a node reached both directly and as a haunt keeps its strongest
        // pull.
        plan.avoid.sort((a, b) -> Double.compare(b.strength, a.strength));
        dedup(plan.avoid);

        // --- approach pulls: who/what do I want to be near? -----------------------------------
        for (var e : brain.graph.outgoing("self")) {
            double sign = affinityWeight(e.type);
            if (sign <= 0) continue;
            KnowledgeNode target = brain.graph.node(e.toId);
            if (target == null) continue;
            double strength = MathUtil.clamp01(e.weight * (0.4 + 0.6 * e.confidence) * sign);
            // Seek uses a higher cut (0.20) than avoid (0.15), so weak attachments pull less
            // readily than weak threats.
            if (strength > 0.20) plan.seek.add(new BehaviorPlan.Pull(e.toId, safe(target.label), strength));
        }
        plan.seek.sort((a, b) -> Double.compare(b.strength, a.strength));
        dedup(plan.seek);

        // --- alertness from danger memory + neuroticism/cowardice -----------------------------
        List<RecalledFact> danger = brain.recall("danger threat attack monster raid", now, 3);
        // Takes the first recalled fact's score; zero when nothing dangerous is remembered.
        double topDanger = danger.isEmpty() ? 0 : danger.get(0).score;
        plan.alertness = MathUtil.clamp01(0.15 + topDanger * 0.6
            + p.get(Trait.NEUROTICISM) * 0.3
            + (p.has(Quirk.COWARD) ? 0.2 : 0)
            - (p.has(Quirk.BRAVE_HEART) ? 0.15 : 0));

        // --- speech: maybe say something, coloured by quirks ----------------------------------
        maybeSpeak(brain, plan, now, rng, lang);

        return plan;
    }

    /** Threat response with no innate dread of the threat. */
    public static BehaviorPlan.ThreatResponse threatResponse(CitizenBrain brain, String threatNodeId) {
        return threatResponse(brain, threatNodeId, 0.0);
    }

    /**
     * How this citizen reacts to a specific threat — fight, flee, or freeze. The dread (innate, from a
     * {@code FEARS} edge, or from the node's negative valence, whichever is strongest) is weighed against
     * courage from bravery, quirks and arousal.
     */
    public static BehaviorPlan.ThreatResponse threatResponse(CitizenBrain brain, String threatNodeId,
            double innateDread) {
        Personality p = brain.personality;
        double bravery = p.get(Trait.BRAVERY);
        double fearStrength = innateDread;
        var fear = brain.graph.edge(KnowledgeEdge.key("self", EdgeType.FEARS, threatNodeId));
        if (fear != null) fearStrength = Math.max(fearStrength, fear.weight * (0.5 + 0.5 * fear.confidence));
        KnowledgeNode n = brain.graph.node(threatNodeId);
        // Only negative valence adds dread: valence -0.7 gives 0.7, any positive valence gives 0.
        if (n != null) fearStrength = Math.max(fearStrength, -Math.min(0, n.valence));

        double courage = bravery + (p.has(Quirk.BRAVE_HEART) ? 0.3 : 0)
            - (p.has(Quirk.COWARD) ? 0.3 : 0) - brain.mood.arousal * 0.2;
        // Margins are asymmetric: between fear - courage of -0.15 and +0.12 the result is FREEZE.
        // Example: courage 0.6 against fear 0.4 is 0.2, so FIGHT.
        if (courage - fearStrength > 0.15) return BehaviorPlan.ThreatResponse.FIGHT;
        if (fearStrength - courage > 0.12) return BehaviorPlan.ThreatResponse.FLEE;
        return BehaviorPlan.ThreatResponse.FREEZE;
    }

    private static void maybeSpeak(CitizenBrain brain, BehaviorPlan plan, long now, Rng rng, Lang lang) {
        Personality p = brain.personality;
        double talk = 0.15 + 0.4 * p.get(Trait.EXTRAVERSION) + 0.3 * p.get(Trait.GOSSIPINESS);
        // Example: extraversion 0.5, gossipiness 0.5 gives 0.15 + 0.2 + 0.15 = 0.5 chance to
        // speak.
        if (!rng.chance(MathUtil.clamp01(talk))) return;

        // A mood between -0.2 and 0.3 recalls with an empty context.
        String context = brain.mood.valence < -0.2 ? "danger worry trouble"
            : brain.mood.valence > 0.3 ? "friend home celebration" : "";
        List<RecalledFact> recall = brain.recall(context, now, 4, lang);
        if (recall.isEmpty()) return;

        // Picks one of the top two facts, or the first when only one was recalled.
        RecalledFact f = recall.get(Math.min(rng.nextInt(2), recall.size() - 1));
        plan.utterance = colour(brain, f, lang);
        plan.utteranceCategory = f.valence < -0.2 ? "worry" : (f.valence > 0.2 ? "cheer" : "musing");
    }

    /** Flavour a remembered fact through this citizen's quirks — hearsay phrasing, superstition, etc. */
    private static String colour(CitizenBrain brain, RecalledFact f, Lang lang) {
        Personality p = brain.personality;
        String base = f.narrative;
        if (lang.fr()) {
            // Rules are checked in order and the first match wins, so hearsay phrasing overrides
            // every quirk; PESSIMIST applies at any valence, OPTIMIST only at valence >= 0.
            if (f.isHearsay()) return "On raconte que " + lower(base);
            if (p.has(Quirk.SUPERSTITIOUS) && f.valence < -0.1) return base + " ...mauvais présage, crois-moi.";
            if (p.has(Quirk.BRAGGART) && f.valence > 0.1) return base + " Et je m'en suis occupé, évidemment.";
            if (p.has(Quirk.PESSIMIST)) return base + " Rien de bon ne dure.";
            if (p.has(Quirk.OPTIMIST) && f.valence >= 0) return base + " Ça s'annonce bien !";
            return base;
        }
        if (f.isHearsay()) return "They say " + lower(base);
        if (p.has(Quirk.SUPERSTITIOUS) && f.valence < -0.1) return base + " ...a bad omen, mark my words.";
        if (p.has(Quirk.BRAGGART) && f.valence > 0.1) return base + " And I handled it, of course.";
        if (p.has(Quirk.PESSIMIST)) return base + " Nothing good lasts.";
        if (p.has(Quirk.OPTIMIST) && f.valence >= 0) return base + " Things are looking up!";
        return base;
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Keeps only the first (strongest) pull per node. */
    private static void dedup(List<BehaviorPlan.Pull> pulls) {
        Set<String> seen = new HashSet<>();
        // Keeps the first pull seen per node, so the list must already be sorted strongest first.
        pulls.removeIf(p -> !seen.add(p.nodeId));
    }

    private static double threatWeight(EdgeType t) {
        switch (t) {
            case FEARS: return 1.0;
            case RESENTS: return 0.8;
            case DISLIKES: return 0.6;
            default: return 0;
        }
    }

    private static double affinityWeight(EdgeType t) {
        switch (t) {
            case LOVES: return 1.0;
            case FRIEND_OF: return 0.8;
            case TRUSTS: return 0.6;
            case ADMIRES: return 0.5;
            default: return 0;
        }
    }

    private static String safe(String s) { return s == null || s.isEmpty() ? "something" : s; }

    /**
     * The empty check avoids charAt(0) throwing on an empty narrative.
     */
    private static String lower(String s) { return s.isEmpty() ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1); }
}
