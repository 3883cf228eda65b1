package com.garratia.colonymind.core.gossip;

import com.garratia.colonymind.core.graph.EdgeType;
import com.garratia.colonymind.core.graph.KnowledgeEdge;
import com.garratia.colonymind.core.graph.KnowledgeGraph;
import com.garratia.colonymind.core.graph.KnowledgeNode;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.perception.MoodState;
import com.garratia.colonymind.core.personality.Personality;
import com.garratia.colonymind.core.personality.Quirk;
import com.garratia.colonymind.core.personality.Trait;
import com.garratia.colonymind.core.util.MathUtil;
import com.garratia.colonymind.core.util.Rng;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Agent-to-agent knowledge exchange.
 *
 * <p>Knowledge does not flow as truth: it is filtered through trust and distortion. A speaker tells what
 * made <em>them</em> feel something, may exaggerate or flip it, and the listener believes it more if they
 * trust the speaker. Hearsay's confidence is capped by the listener's trust, and each rumour keeps the id
 * of who passed it on.
 *
 * <p>{@link #exchange} is deterministic given its {@link Rng}.
 */
public final class GossipProtocol {

    private GossipProtocol() { }

    /**
     * Speaker shares what they think about what they know (including other people — A told B what A felt
     * about C) with listener. Listener may adopt or merely note each fact. Mutates the listener's graph;
     * touches listener mood/trust.
     */
    public static GossipReport exchange(
            KnowledgeGraph speakerGraph, Personality speakerPersonality, String speakerId,
            KnowledgeGraph listenerGraph, Personality listenerPersonality, String listenerId,
            MoodState listenerMood, long now, Rng rng) {

        GossipReport report = new GossipReport();
        report.speakerId = speakerId;
        report.listenerId = listenerId;

        // Trust is read once; trust changes made later in this exchange only affect future
        // exchanges.
        double trust = currentTrust(listenerGraph, listenerId, speakerId, listenerPersonality);

        // -- 1. The speaker picks strong facts about SOMEONE (not themselves) ----------------------
        List<KnowledgeEdge> candidates = new ArrayList<>();
        for (KnowledgeEdge e : speakerGraph.edges()) {
            if (!e.fromId.equals("self")) continue;
            if (e.type == EdgeType.LOCATED_AT || e.type == EdgeType.KNOWS) continue; // not gossipable
            KnowledgeNode subj = speakerGraph.node(e.toId);
            if (subj == null || subj.type == NodeType.SELF) continue;
            // Same formula as tellScore. Example: salience 0.2, weight 0.1, valence 0 gives 0.2 *
            // 0.4 * 0.5 = 0.04, below 0.08, so it is never told.
            double tell = subj.salience * (0.3 + e.weight) * (0.5 + Math.abs(e.valence));
            if (tell > 0.08) candidates.add(e);
        }
        candidates.sort((a, b) -> Double.compare(tellScore(speakerGraph, b), tellScore(speakerGraph, a)));

        // Example: gossipiness 0.5 gives 1 + round(1.0) = 2, plus 1 for CHATTERBOX; the cap below
        // makes it 0 when there are no candidates.
        int budget = 1 + (int) Math.round(speakerPersonality.get(Trait.GOSSIPINESS) * 2)
            + (speakerPersonality.has(Quirk.CHATTERBOX) ? 1 : 0);
        budget = Math.min(budget, candidates.size());

        String speakerNode = "person:" + speakerId;
        String listenerNode = "person:" + listenerId;

        // Listener now KNOWS the speaker (if they didn't already).
        listenerGraph.addOrGet(speakerNode, NodeType.PERSON, "", now);
        // The listener gains a KNOWS edge to the speaker even when nothing is shared.
        listenerGraph.addOrReinforce("self", EdgeType.KNOWS, speakerNode, now, 0.2, 0.05);

        for (int i = 0; i < budget; i++) {
            KnowledgeEdge fact = candidates.get(i);
            KnowledgeNode subj = speakerGraph.node(fact.toId);

            // Speaker may distort before telling.
            double valence = fact.valence;
            double confidence = fact.confidence;
            boolean distorted = false;
            if (rng.chance(speakerPersonality.distortionChance())) {
                distorted = true;
                report.distorted++;
                // The flip happens before exaggeration, so a flipped feeling is amplified too; a
                // zero valence stays zero.
                if (rng.chance(0.35)) valence = -valence;                 // flip the feeling
                // Example: 0.6 * 1.5 = 0.9; 0.7 * 1.8 = 1.26 is clamped to 1.
                valence = MathUtil.clamp(valence * rng.range(1.1, 1.8), -1, 1);  // exaggerate
                if (speakerPersonality.has(Quirk.BRAGGART)) confidence = MathUtil.clamp01(confidence + 0.2);
            }

            // Receive it as HEARSAY: node, provenance, confidence ceiling capped by listener's trust.
            String subjId = fact.toId;
            // Events arrive as RUMOR; other node types keep their type.
            NodeType st = subj.type == NodeType.EVENT ? NodeType.RUMOR : subj.type;
            KnowledgeNode ln = listenerGraph.addOrGet(subjId, st, subj.label, now);
            ln.observe(now, 0.2, valence * 0.3);          // first impression, mildly coloured
            // Only lowers confidence, and only of a subject not known firsthand. Example: told
            // confidence 0.9 at trust 0.5 caps it at 0.36.
            if (hasProvenanceOnly(listenerGraph, subjId)) ln.confidence = Math.min(ln.confidence, confidence * trust * 0.8);
            KnowledgeEdge told = listenerGraph.addOrReinforce(subjId, EdgeType.TOLD_BY, speakerNode, now, 0.4, 0);
            told.provenance = speakerId;

            // -- Believe or not? (filtered by trust + agreeableness) -----------------------------
            boolean adopt = false;
            // A listener with firsthand knowledge of the subject resists contradicting hearsay.
            KnowledgeNode existing = listenerGraph.node(subjId);
            boolean listenerKnowsFirsthand = existing != null && existing.observationCount > 0
                && !hasProvenanceOnly(listenerGraph, subjId);
            // Example: trust 0.5, agreeableness 0.6 gives 0.5 * 0.7 = 0.35.
            double adoptChance = MathUtil.clamp01(trust * (0.4 + 0.5 * listenerPersonality.get(Trait.AGREEABLENESS)));
            if (listenerKnowsFirsthand && conflicts(listenerGraph, fact.type, valence)) {
                // A contradicted firsthand belief cuts the adopt chance to a quarter, and half the
                // time costs the speaker 0.15 trust.
                adoptChance *= 0.25;
                if (rng.chance(0.5)) adjustTrust(listenerGraph, listenerId, speakerNode, now, -0.15);
            }
            if (rng.chance(adoptChance)) {
                adopt = true;
                report.adopted++;
                KnowledgeEdge adopted = listenerGraph.addOrReinforce("self", fact.type, subjId, now,
                    0.15 + 0.4 * trust, valence);
                adopted.provenance = speakerId;
                // Adopted beliefs get a slightly tighter cap (0.75) than the hearsay node (0.8).
                adopted.confidence = Math.min(adopted.confidence, confidence * trust * 0.75);
            }

            report.sharedFacts.add(renderShared(subj, fact.type, valence, distorted, adopt));

            // Hearing scary stuff rattles you a little even if you disbelieve it.
            if (fact.type == EdgeType.FEARS && listenerMood != null) {
                double fright = 0.2 * listenerPersonality.fearSensitivity();
                listenerMood.nudge(now, -fright, fright, 4000);
            }
        }

        // -- 2. Social bonding from a good chat ----------------------------------------------------
        if (report.happened()) {
            double warmth = 0.1 + 0.2 * listenerPersonality.get(Trait.AGREEABLENESS);
            var bond = listenerGraph.addOrReinforce("self", EdgeType.FRIEND_OF, speakerNode, now, warmth, 0.2);
            adjustTrust(listenerGraph, listenerId, speakerNode, now, 0.05 + 0.05 * listenerPersonality.get(Trait.AGREEABLENESS));
            report.bonded = bond.weight > 0.5;
            if (listenerMood != null && listenerPersonality.get(Trait.EXTRAVERSION) > 0.4)
                listenerMood.nudge(now, 0.05, 0.05, 4000);
        }

        return report;
    }

    private static double tellScore(KnowledgeGraph g, KnowledgeEdge e) {
        KnowledgeNode subj = g.node(e.toId);
        if (subj == null) return 0;
        return subj.salience * (0.3 + e.weight) * (0.5 + Math.abs(e.valence));
    }

    private static double currentTrust(KnowledgeGraph g, String selfId, String otherId, Personality p) {
        String node = "person:" + otherId;
        KnowledgeEdge t = g.edge(KnowledgeEdge.key("self", EdgeType.TRUSTS, node));
        // An explicit TRUSTS edge wins over FRIEND_OF. Example: friend weight 0.4 gives 0.3 + 0.2
        // = 0.5; a stranger gets half their trust propensity.
        if (t != null) return MathUtil.clamp01(t.weight);
        KnowledgeEdge f = g.edge(KnowledgeEdge.key("self", EdgeType.FRIEND_OF, node));
        if (f != null) return MathUtil.clamp01(0.3 + f.weight * 0.5);
        return p.trustPropensity() * 0.5;
    }

    private static void adjustTrust(KnowledgeGraph g, String selfId, String otherNode, long now, double delta) {
        String k = KnowledgeEdge.key("self", EdgeType.TRUSTS, otherNode);
        KnowledgeEdge t = g.edge(k);
        // A missing TRUSTS edge is created at weight 0 before the delta, so a negative delta on a
        // stranger leaves it at 0.
        if (t == null) t = g.addOrReinforce("self", EdgeType.TRUSTS, otherNode, now, 0, 0);
        t.weight = MathUtil.clamp01(t.weight + delta);
        t.lastReinforced = now;
    }

    /**
     * True when every self edge to the subject, other than KNOWS, came from someone else, and also
     * when there are none at all.
     */
    private static boolean hasProvenanceOnly(KnowledgeGraph g, String subjId) {
        for (KnowledgeEdge e : g.touching(subjId)) {
            if (e.fromId.equals("self") && e.provenance == null && e.type != EdgeType.KNOWS) return false;
        }
        return true;
    }

    /** Conflict check between an incoming attitude and an existing first-person one; currently never flags. */
    private static boolean conflicts(KnowledgeGraph g, EdgeType type, double valence) {
        return false;
    }

    private static String renderShared(KnowledgeNode subj, EdgeType type, double valence, boolean distorted, boolean adopted) {
        String label = subj.label == null || subj.label.isEmpty() ? "something" : subj.label;
        String verb;
        switch (type) {
            case FEARS: verb = "that " + label + " is dangerous"; break;
            case FRIEND_OF: verb = "that " + label + " is good company"; break;
            case DISLIKES: verb = "that " + label + " is trouble"; break;
            case RESENTS: verb = "a grudge about " + label; break;
            case ADMIRES: verb = "how impressive " + label + " is"; break;
            case TRUSTS: verb = "that " + label + " can be trusted"; break;
            default: verb = "about " + label;
        }
        String tag = distorted ? " [exaggerated]" : "";
        String take = adopted ? " (believed)" : " (noted)";
        return "Gossip: " + verb + tag + take;
    }
}
