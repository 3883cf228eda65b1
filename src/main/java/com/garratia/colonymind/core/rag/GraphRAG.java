/*
 * Answers a recall request by running three stages in a fixed order over the knowledge graph: seed
 * scores, then spreading activation, then ranking and narration. Each stage passes a map from node
 * id to a score to the next one. The graph is the only shared state, and each call reads it
 * afresh, so results change as the graph does. Ranking scores nodes first and edges from them,
 * then emits edge sentences ahead of standalone node sentences. Narration helpers fill in
 * localized labels and event clauses.
 */
package com.garratia.colonymind.core.rag;

import com.garratia.colonymind.core.graph.EdgeType;
import com.garratia.colonymind.core.graph.KnowledgeEdge;
import com.garratia.colonymind.core.graph.KnowledgeGraph;
import com.garratia.colonymind.core.graph.KnowledgeNode;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.text.ConceptVector;
import com.garratia.colonymind.core.util.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Recall is deterministic spreading activation over the {@link KnowledgeGraph}. It turns a
 * {@link MemoryQuery} into a structured, scored set of {@link RecalledFact}s:
 *
 * <ol>
 *   <li><b>Seed.</b> Lexical similarity via {@link ConceptVector} cosine between the query text and
 *       each node's label/attributes/type, plus a boost for any caller-supplied focus nodes.</li>
 *   <li><b>Spread.</b> Run a handful of Personalized-PageRank iterations: each node redistributes its
 *       activation to graph neighbours proportionally to edge conductance (weight × confidence),
 *       with the {@code restart} probability returning mass to the seeds.</li>
 *   <li><b>Rank &amp; narrate.</b> Score edges by the activation of their endpoints × importance ×
 *       recency, take the top-K, and render each as one sentence in the requested language,
 *       tagging hearsay separately from firsthand experience.</li>
 * </ol>
 */
public final class GraphRAG {

    /**
     * The graph is read on every recall and never changed here; no scores are kept between calls.
     */
    private final KnowledgeGraph graph;

    public GraphRAG(KnowledgeGraph graph) { this.graph = graph; }

    /** Recall facts relevant to {@code q}. */
    public List<RecalledFact> recall(MemoryQuery q) {
        // The seeds are needed twice: as the starting activation and as the restart target on
        // every spreading iteration.
        Map<String, Double> seed = seeds(q);
        Map<String, Double> activation = spread(seed, q);
        return rank(activation, q);
    }

    // ---- 1. Seed selection ----

    private Map<String, Double> seeds(MemoryQuery q) {
        Map<String, Double> seed = new HashMap<>();
        ConceptVector query = ConceptVector.of(q.text);
        // Lexical matching only runs when there is text, so an empty query relies on the focus
        // nodes or the salience fallback below.
        boolean hasText = q.text != null && !q.text.isEmpty();
        for (KnowledgeNode n : graph.nodes()) {
            double s = 0;
            if (hasText) {
                double sim = query.cosine(ConceptVector.of(labelForMatch(n)));
                // Similarities at or below 0.05 are dropped as noise, so a node scoring 0.04 gets
                // no lexical seed.
                if (sim > 0.05) s += sim;
            }
            if (s > 0) seed.put(n.id, s);
        }
        for (String f : q.focusNodeIds) {
            // Focus ids add 1.0 on top of any lexical score, so a node matched at 0.3 and also
            // focused seeds at 1.3. Ids not in the graph are ignored.
            if (graph.node(f) != null) seed.merge(f, 1.0, Double::sum);
        }
        // No signal at all → seed every non-self node weighted by its salience.
        if (seed.isEmpty()) {
            // This fallback runs only when text and focus both gave nothing. If every salience is
            // zero, normalize leaves the zeros as they are.
            for (KnowledgeNode n : graph.nodes()) if (n.type != NodeType.SELF) seed.put(n.id, n.salience);
        }
        // Seeds become a distribution summing to 1, e.g. {a:0.3, b:0.9} becomes {a:0.25, b:0.75}.
        normalize(seed);
        return seed;
    }

    // ---- 2. Spreading activation ----

    private Map<String, Double> spread(Map<String, Double> seed, MemoryQuery q) {
        Map<String, Double> act = new HashMap<>(seed);
        // Each iteration builds a fresh map from the restart share plus the neighbour shares. With
        // zero iterations the normalized seeds are returned unchanged.
        for (int iter = 0; iter < q.spreadingIterations; iter++) {
            Map<String, Double> next = new HashMap<>();
            // restart mass back to the seeds
            for (Map.Entry<String, Double> e : seed.entrySet())
                next.merge(e.getKey(), e.getValue() * q.restart, Double::sum);
            // propagate
            for (Map.Entry<String, Double> e : act.entrySet()) {
                KnowledgeNode n = graph.node(e.getKey());
                if (n == null) continue;
                List<KnowledgeEdge> touching = graph.touching(n.id);
                // A node with no edges passes nothing on, so in the next round it only holds
                // whatever restart mass or neighbour mass reaches it.
                if (touching.isEmpty()) continue;
                // Only the non-restart share moves, e.g. activation 0.4 with restart 0.55 sends
                // 0.18 along the edges.
                double outMass = e.getValue() * (1 - q.restart);
                double totalW = 0;
                for (KnowledgeEdge ed : touching) totalW += edgeConductance(ed);
                if (totalW <= 0) continue;
                for (KnowledgeEdge ed : touching) {
                    // Edges are walked in both directions: activation flows to whichever endpoint
                    // is not the current node.
                    String other = ed.fromId.equals(n.id) ? ed.toId : ed.fromId;
                    // Mass splits in proportion to conductance, e.g. two edges of 0.3 and 0.1 get
                    // 75% and 25% of outMass.
                    double share = edgeConductance(ed) / totalW;
                    next.merge(other, outMass * share, Double::sum);
                }
            }
            act = next;
        }
        return act;
    }

    private static double edgeConductance(KnowledgeEdge e) {
        // Conductance is the weight scaled by 0.4–1.0 according to confidence, with a floor of
        // 0.01 so even a zero-weight edge carries a trickle. For example, weight 0.5 and
        // confidence 0.5 give 0.5 × 0.7 = 0.35.
        return Math.max(0.01, e.weight * (0.4 + 0.6 * e.confidence));
    }

    // ---- 3. Rank & narrate ----

    private List<RecalledFact> rank(Map<String, Double> activation, MemoryQuery q) {
        // Score nodes (for node-level facts) and edges (for relational facts).
        Map<String, Double> score = new HashMap<>();
        for (Map.Entry<String, Double> e : activation.entrySet()) {
            KnowledgeNode n = graph.node(e.getKey());
            if (n == null) continue;
            // Age is clamped at zero, so a lastSeen later than now is treated as just seen.
            double recency = MathUtil.decayFactor(Math.max(0, q.now - n.lastSeen), 60_000.0);
            // Additive offsets keep zero salience or confidence from wiping out a score. For
            // example, activation 0.2, salience 0.5, confidence 1 and recency 1 give 0.2 × 0.85 ×
            // 1 × 1 = 0.17.
            double s = e.getValue() * (0.35 + n.salience)
                    * (0.3 + 0.7 * n.confidence) * (0.4 + 0.6 * recency);
            score.put(n.id, s);
        }
        List<RecalledFact> facts = new ArrayList<>();
        Set<String> narratedNodes = new HashSet<>();
        // Edge facts first.
        List<KnowledgeEdge> edges = new ArrayList<>(graph.edges());
        // Edges are sorted by descending edgeScore, which is recomputed on every comparison from
        // the node scores above.
        edges.sort((a, b) -> Double.compare(edgeScore(b, score), edgeScore(a, score)));
        for (KnowledgeEdge ed : edges) {
            if (facts.size() >= q.maxFacts) break;
            double es = edgeScore(ed, score);
            // Edges with no activated endpoint are skipped, and so is hearsay (non-null
            // provenance) when rumors are excluded.
            if (es <= 0 || (!q.includeRumors && ed.provenance != null)) continue;
            // Edges of this type from the node with id "self" are never narrated.
            if (ed.type == EdgeType.LOCATED_AT && ed.fromId.equals("self")) continue;
            // Both endpoints are recorded so the node pass below does not repeat them as
            // standalone facts.
            narratedNodes.add(ed.fromId); narratedNodes.add(ed.toId);
            facts.add(edgeFact(ed, es, q.lang));
        }
        // Then salient standalone nodes that were never part of a narrated edge.
        if (facts.size() < q.maxFacts) {
            List<KnowledgeNode> nodes = new ArrayList<>(graph.nodes());
            nodes.sort((a, b) -> Double.compare(score.getOrDefault(b.id, 0.0), score.getOrDefault(a.id, 0.0)));
            for (KnowledgeNode n : nodes) {
                if (facts.size() >= q.maxFacts) break;
                if (n.type == NodeType.SELF || narratedNodes.contains(n.id)) continue;
                double s = score.getOrDefault(n.id, 0.0);
                if (s <= 0) continue;
                facts.add(new RecalledFact(RecalledFact.Kind.NODE, nodeNarrative(n, q.lang), s,
                        n.confidence, n.valence, null, n.lastSeen, n.id));
            }
        }
        // Edge and node facts are merged into a single descending order, so a strong node fact can
        // come before a weaker edge fact.
        facts.sort((a, b) -> Double.compare(b.score, a.score));
        if (facts.size() > q.maxFacts) return new ArrayList<>(facts.subList(0, q.maxFacts));
        return facts;
    }

    private double edgeScore(KnowledgeEdge e, Map<String, Double> nodeScore) {
        double a = nodeScore.getOrDefault(e.fromId, 0.0);
        double b = nodeScore.getOrDefault(e.toId, 0.0);
        // The mean of the two endpoint scores, boosted by weight and confidence. For example,
        // endpoints 0.2 and 0, weight 0.5 and confidence 1 give 0.1 × 0.8 × 1.0 = 0.08. An edge
        // touching no activated node scores 0.
        return (a + b) * 0.5 * (0.3 + e.weight) * (0.3 + 0.7 * e.confidence);
    }

    // ---- Localized narration ----

    private RecalledFact edgeFact(KnowledgeEdge e, double score, Lang lang) {
        KnowledgeNode from = graph.node(e.fromId);
        KnowledgeNode to = graph.node(e.toId);
        String narrative = relationNarrative(from, e, to, lang);
        // The fact counts as an EVENT if either endpoint is an event node, and as a RELATION
        // otherwise.
        RecalledFact.Kind kind = (from != null && from.type == NodeType.EVENT)
                || (to != null && to.type == NodeType.EVENT) ? RecalledFact.Kind.EVENT : RecalledFact.Kind.RELATION;
        // The source node id becomes the fact's primary node, whatever the edge direction means.
        return new RecalledFact(kind, narrative, score, e.confidence, e.valence,
                e.provenance, e.lastReinforced, e.fromId);
    }

    private String labelForMatch(KnowledgeNode n) {
        // Label, attribute values and the type name are joined into one string, so a query word
        // can match any of them, including the type.
        StringBuilder sb = new StringBuilder(n.label == null ? "" : n.label);
        for (String v : n.attributes.values()) sb.append(' ').append(v);
        sb.append(' ').append(n.type.name());
        return sb.toString();
    }

    /** The best display label for a node in {@code lang}, preferring a localized attribute. */
    private String label(KnowledgeNode n, Lang lang) {
        if (n == null) return null;
        // A localized label is stored as an attribute keyed "label:" plus the language code. The
        // plain label, which may be null, is the fallback.
        String loc = n.attributes.get("label:" + lang.code());
        return loc != null && !loc.isEmpty() ? loc : n.label;
    }

    private String nodeNarrative(KnowledgeNode n, Lang lang) {
        // Wrapping in safe turns a missing label into "something".
        String l = safe(label(n, lang));
        if (lang.fr()) {
            switch (n.type) {
                case PERSON:   return "Tu connais " + l + ".";
                case PLACE:    return "Tu te souviens du lieu : " + l + ".";
                case BUILDING: return "Tu connais le bâtiment : " + l + ".";
                case EVENT:    return "Tu te rappelles avoir " + eventClause(n, lang) + ".";
                case CONCEPT:  return "Tu penses souvent à " + l + ".";
                case ITEM:     return "Tu tiens à " + l + ".";
                case CREATURE: return "Tu es conscient de " + l + ".";
                default:       return "Tu te souviens de " + l + ".";
            }
        }
        switch (n.type) {
            case PERSON:   return "You know " + l + ".";
            case PLACE:    return "You remember the place: " + l + ".";
            case BUILDING: return "You know the building: " + l + ".";
            case EVENT:    return "You recall that you " + eventClause(n, lang) + ".";
            case CONCEPT:  return "You often think about " + l + ".";
            case ITEM:     return "You care about " + l + ".";
            case CREATURE: return "You are aware of " + l + ".";
            default:       return "You remember " + l + ".";
        }
    }

    private String relationNarrative(KnowledgeNode from, KnowledgeEdge e, KnowledgeNode to, Lang lang) {
        // A SELF source is rendered as the second-person subject, "You" or "Tu".
        boolean selfSubject = from != null && from.type == NodeType.SELF;
        // A missing target node becomes the placeholder "something" or "quelque chose".
        String b = safe(to == null ? (lang.fr() ? "quelque chose" : "something") : label(to, lang));
        if (lang.fr()) {
            String a = selfSubject ? "Tu" : safe(from == null ? "quelqu'un" : label(from, lang));
            String base;
            switch (e.type) {
                case FRIEND_OF: base = a + " considères " + b + " comme un ami"; break;
                case LOVES:     base = a + " aimes " + b; break;
                case FEARS:     base = a + " crains " + b; break;
                case DISLIKES:  base = a + " n'aimes pas " + b; break;
                case RESENTS:   base = a + " en veux à " + b; break;
                case TRUSTS:    base = a + " fais confiance à " + b; break;
                case ADMIRES:   base = a + " admires " + b; break;
                case LIVES_AT:  base = a + " vis à " + b; break;
                case WORKS_AT:  base = a + " travailles à " + b; break;
                case WITNESSED: base = a + " as été témoin : " + eventClause(to, lang); break;
                case INVOLVES:  base = "L'événement (" + eventClause(from, lang) + ") impliquait " + b; break;
                case HAPPENED_AT: base = "C'est arrivé à " + b; break;
                case OWNS:      base = a + " possèdes " + b; break;
                case WANTS:     base = a + " veux " + b; break;
                // This sentence reverses roles: the target is the one who told, and the source is
                // what was told about.
                case TOLD_BY:   base = b + " t'a parlé de " + a; break;
                case HEARD_ABOUT: base = a + " as entendu parler de " + b; break;
                case NEAR:      base = a + " associes " + b + " à ce coin"; break;
                case KNOWS:     base = a + " connais " + b; break;
                default:        base = a + " — " + b; break;
            }
            // Hearsay is flagged in the sentence itself, matching the provenance kept on the fact.
            if (e.provenance != null) base += " (on te l'a raconté)";
            return base + ".";
        }
        String a = selfSubject ? "You" : safe(from == null ? "someone" : label(from, lang));
        String base;
        switch (e.type) {
            case FRIEND_OF: base = a + " consider " + b + " a friend"; break;
            case LOVES:     base = a + " love " + b; break;
            case FEARS:     base = a + " fear " + b; break;
            case DISLIKES:  base = a + " dislike " + b; break;
            case RESENTS:   base = a + " hold a grudge against " + b; break;
            case TRUSTS:    base = a + " trust " + b; break;
            case ADMIRES:   base = a + " admire " + b; break;
            case LIVES_AT:  base = a + " live at " + b; break;
            case WORKS_AT:  base = a + " work at " + b; break;
            case WITNESSED: base = a + " witnessed how you " + eventClause(to, lang); break;
            case INVOLVES:  base = "The event (" + eventClause(from, lang) + ") involved " + b; break;
            case HAPPENED_AT: base = "It happened at " + b; break;
            case OWNS:      base = a + " own " + b; break;
            case WANTS:     base = a + " want " + b; break;
            // The same reversal as in French: the target told you about the source.
            case TOLD_BY:   base = b + " told you about " + a; break;
            case HEARD_ABOUT: base = a + " heard about " + b; break;
            case NEAR:      base = a + " associate " + b + " with that area"; break;
            case KNOWS:     base = a + " know " + b; break;
            // Unlisted edge types fall back to their enum name, e.g. LOCATED_AT reads "located
            // at".
            default:        base = a + " " + e.type.name().toLowerCase().replace('_', ' ') + " " + b; break;
        }
        if (e.provenance != null) base += " (heard from someone)";
        return base + ".";
    }

    /** Render an EVENT node as a clause, e.g. "received a gift from X". */
    private String eventClause(KnowledgeNode ev, Lang lang) {
        // Null events, for example from a missing edge endpoint, get a generic clause.
        if (ev == null) return lang.fr() ? "vécu quelque chose" : "experienced something";
        String percept = ev.attributes.get("percept");
        String subj = ev.attributes.getOrDefault("subj", "");
        // French prefers subjFr and falls back to subj, then to an empty string.
        if (lang.fr()) subj = ev.attributes.getOrDefault("subjFr", subj);
        // Without a percept attribute the event's label is used as the whole clause.
        if (percept == null) return safe(ev.label);
        if (lang.fr()) {
            switch (percept) {
                case "WAS_ATTACKED":     return "été attaqué par " + subj;
                case "SAW_HOSTILE":      return "aperçu " + subj + " rôdant tout près";
                case "RECEIVED_GIFT":    return "reçu un cadeau de " + subj;
                case "WITNESSED_DEATH":  return "assisté à la mort de " + subj;
                case "COMPLETED_WORK":   return "terminé un travail : " + subj;
                case "FAILED_WORK":      return "eu du mal avec " + subj;
                case "CELEBRATION":      return "fêté " + subj;
                case "WAS_WRONGED":      return "été lésé par " + subj;
                case "WAS_HELPED":       return "été aidé par " + subj;
                case "COLONY_RAIDED":    return "vécu un raid sur la colonie";
                case "MOURNED":          return "fait ton deuil";
                // Unknown percepts use the subject, or the label when no subject is stored.
                default:                 return safe(subj.isEmpty() ? ev.label : subj);
            }
        } else {
            switch (percept) {
                case "WAS_ATTACKED":     return "was attacked by " + subj;
                case "SAW_HOSTILE":      return "spotted " + subj + " lurking nearby";
                case "RECEIVED_GIFT":    return "received a gift from " + subj;
                case "WITNESSED_DEATH":  return "witnessed the death of " + subj;
                case "COMPLETED_WORK":   return "finished work: " + subj;
                case "FAILED_WORK":      return "struggled with " + subj;
                case "CELEBRATION":      return "celebrated " + subj;
                case "WAS_WRONGED":      return "felt wronged by " + subj;
                case "WAS_HELPED":       return "was helped by " + subj;
                case "COLONY_RAIDED":    return "lived through a raid on the colony";
                case "MOURNED":          return "mourned";
                // As in French, the subject is used if present, otherwise the label.
                default:                 return safe(subj.isEmpty() ? ev.label : subj);
            }
        }
    }

    /**
     * Null or empty text becomes "something", so narratives never contain "null" or leave a gap.
     */
    private static String safe(String s) { return (s == null || s.isEmpty()) ? "something" : s; }

    private static void normalize(Map<String, Double> m) {
        double sum = 0; for (double v : m.values()) sum += v;
        // A zero or negative total leaves the map unchanged rather than dividing by zero.
        if (sum <= 0) return;
        for (Map.Entry<String, Double> e : m.entrySet()) e.setValue(e.getValue() / sum);
    }
}
