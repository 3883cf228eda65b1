package com.garratia.colonymind.core.llm;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.decision.BehaviorPlan;
import com.garratia.colonymind.core.graph.EdgeType;
import com.garratia.colonymind.core.graph.KnowledgeEdge;
import com.garratia.colonymind.core.graph.KnowledgeNode;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.personality.Personality;
import com.garratia.colonymind.core.personality.Quirk;
import com.garratia.colonymind.core.personality.Trait;
import com.garratia.colonymind.core.rag.RecalledFact;
import com.garratia.colonymind.core.util.Json;
import com.garratia.colonymind.core.util.MathUtil;

import java.util.List;
import java.util.Map;

/**
 * Glues the brain to an external AI through strict JSON. It BUILDS the request (prompt)
 * from a citizen's state + recalled facts, and PARSES/APPLIES the structured reply.
 *
 * <p>Contract: we ask the model for ONE JSON object. If the reply holds no parsable JSON
 * object, {@link #parse} returns an empty outcome.
 *
 * <pre>
 *   // 1) build the request
 *   LlmRequest req = LlmReasoner.buildRequest(brain, name, situation, nowTick, cfg);
 *   // 2) parse + apply the reply
 *   LlmOutcome out = LlmReasoner.parse(replyText);
 *   LlmReasoner.apply(brain, plan, out, nowTick, cfg);   // plan gets the spoken line, etc.
 * </pre>
 */
public final class LlmReasoner {

    private LlmReasoner() {}

    // ────────────────────────────────────────────────────────────────
    //  BUILD
    // ────────────────────────────────────────────────────────────────

    /** Build the standard reflection/dialogue request for a citizen. */
    public static LlmRequest buildRequest(CitizenBrain brain, String citizenName, String situation,
                                          long now, LlmConfig cfg) {
        Personality p = brain.personality;
        StringBuilder sys = new StringBuilder();
        sys.append("You voice the inner life of a single Minecraft MineColonies colonist. Stay strictly in character.\n");
        sys.append("Name: ").append(citizenName).append('\n');
        sys.append("Culture: ").append(brain.styleId).append('\n');
        sys.append("Personality (0..1): ");
        for (Trait t : Trait.values())
            sys.append(Personality.label(t)).append('=').append(round(p.get(t))).append(' ');
        sys.append('\n');
        if (!p.quirks.isEmpty()) {
            sys.append("Quirks: ");
            for (Quirk q : p.quirks) sys.append(q.display()).append(", ");
            sys.append('\n');
        }
        sys.append("Current mood: ").append(brain.mood.describe())
           .append(" (valence ").append(round(brain.mood.valence)).append(").\n");
        sys.append("\nReply ONLY with compact JSON, no prose, using this schema. Provide BOTH the English");
        sys.append(" (_en) and French (_fr) text for every text field so the game can switch language freely:\n");
        sys.append("{\"speech_en\":\"<=140 char in-character line, English, or empty>\",");
        sys.append("\"speech_fr\":\"<same line, French>\",");
        sys.append("\"mood_shift\":<number -0.5..0.5>,");
        sys.append("\"beliefs\":[{\"about_en\":\"<who/what, English>\",\"about_fr\":\"<who/what, French>\",");
        sys.append("\"relation\":\"fears|likes|trusts|dislikes|admires|wants|resents\",\"valence\":<-1..1>,");
        sys.append("\"note_en\":\"<short, English>\",\"note_fr\":\"<short, French>\"}],");
        sys.append("\"trait_nudges\":{\"<trait>\":<-0.05..0.05>},");
        sys.append("\"avoid\":[\"<label>\"],\"seek\":[\"<label>\"],\"intent\":\"<one short phrase>\"}\n");
        sys.append("Keep it grounded in the memories provided. Small numbers. Omit fields you don't need.");

        StringBuilder user = new StringBuilder();
        user.append("Recent things on ").append(citizenName).append("'s mind:\n");
        // At most 8 facts are recalled; a null situation is queried as an empty string.
        List<RecalledFact> recall = brain.recall(situation == null ? "" : situation, now, 8, cfg.language);
        if (recall.isEmpty()) user.append("- (nothing notable yet)\n");
        for (RecalledFact f : recall) {
            user.append("- ").append(f.narrative);
            if (f.isHearsay()) user.append(" [hearsay]");
            user.append(" (feeling ").append(round(f.valence)).append(")\n");
        }
        if (situation != null && !situation.isEmpty())
            user.append("\nRight now: ").append(situation).append('\n');
        user.append("\nHow does ").append(citizenName).append(" feel and react? Respond with the JSON only.");

        LlmRequest req = new LlmRequest(sys.toString(), user.toString());
        // The model follows the configured mode, and every field set here overrides the LlmRequest
        // defaults.
        req.model = (cfg.mode == LlmConfig.Mode.API) ? cfg.apiModel : cfg.cliModel;
        req.maxTokens = cfg.maxTokens;
        req.temperature = cfg.temperature;
        req.timeoutMs = cfg.timeoutMs;
        req.jsonOnly = true;
        return req;
    }

    // ────────────────────────────────────────────────────────────────
    //  PARSE
    // ────────────────────────────────────────────────────────────────

    public static LlmOutcome parse(String text) {
        LlmOutcome out = new LlmOutcome();
        if (text == null) return out;
        // Take the span from the first '{' to the last '}'; without one there is nothing to parse.
        int start = text.indexOf('{'), end = text.lastIndexOf('}');
        // A '}' before the first '{', or no brace at all, gives an empty outcome. Text around the
        // braces, such as prose or a code fence, is ignored.
        if (start < 0 || end <= start) return out;
        Object root;
        try { root = Json.parse(text.substring(start, end + 1)); }
        catch (Throwable t) { return out; } // malformed JSON → empty outcome
        // A top-level array or scalar gives an empty outcome.
        if (!(root instanceof Map)) return out;

        // Per-language speech. New schema gives speech_en/speech_fr; legacy single "speech"
        // is used as a fallback for a missing English line, and each language fills the other.
        out.speechEn = trimTo(Json.asString(Json.dig(root, "speech_en")), 200);
        out.speechFr = trimTo(Json.asString(Json.dig(root, "speech_fr")), 200);
        String legacySpeech = trimTo(Json.asString(Json.dig(root, "speech")), 200);
        // Order matters here. The legacy line fills only a missing English line, then each
        // language borrows the other. A reply with only speech_fr gives the French text in both
        // fields; with no speech at all, both stay null.
        if (out.speechEn == null && legacySpeech != null) out.speechEn = legacySpeech;
        if (out.speechFr == null) out.speechFr = out.speechEn;
        if (out.speechEn == null) out.speechEn = out.speechFr;
        out.speech = out.speechEn;

        Object ms = Json.dig(root, "mood_shift");
        // This clamps to ±1, wider than the ±0.5 the prompt asks for; apply narrows it again. Any
        // value that is not a Double leaves the default.
        if (ms instanceof Double) out.moodShift = MathUtil.clamp((Double) ms, -1.0, 1.0);

        out.intent = trimTo(Json.asString(Json.dig(root, "intent")), 120);

        Object beliefs = Json.dig(root, "beliefs");
        if (beliefs instanceof List<?>) {
            for (Object o : (List<?>) beliefs) {
                if (!(o instanceof Map)) continue;
                LlmOutcome.Belief bel = new LlmOutcome.Belief();
                bel.aboutEn = trimTo(Json.asString(Json.dig(o, "about_en")), 60);
                bel.aboutFr = trimTo(Json.asString(Json.dig(o, "about_fr")), 60);
                String legacyAbout = trimTo(Json.asString(Json.dig(o, "about")), 60); // legacy fallback
                if (bel.aboutEn == null && legacyAbout != null) bel.aboutEn = legacyAbout;
                if (bel.aboutFr == null) bel.aboutFr = bel.aboutEn;
                if (bel.aboutEn == null) bel.aboutEn = bel.aboutFr;
                bel.relation = Json.asString(Json.dig(o, "relation"));
                Object v = Json.dig(o, "valence");
                // A missing or non-numeric valence counts as neutral 0.
                bel.valence = (v instanceof Double) ? MathUtil.clamp((Double) v, -1.0, 1.0) : 0;
                bel.noteEn = trimTo(Json.asString(Json.dig(o, "note_en")), 80);
                bel.noteFr = trimTo(Json.asString(Json.dig(o, "note_fr")), 80);
                String legacyNote = trimTo(Json.asString(Json.dig(o, "note")), 80);     // legacy fallback
                // Unlike speech and subject, noteEn is not filled from noteFr, so a French-only
                // note stays French-only.
                if (bel.noteEn == null && legacyNote != null) bel.noteEn = legacyNote;
                if (bel.noteFr == null) bel.noteFr = bel.noteEn;
                // Beliefs whose about() is null or empty are dropped.
                if (bel.about() != null && !bel.about().isEmpty()) out.beliefs.add(bel);
            }
        }

        Object tn = Json.dig(root, "trait_nudges");
        if (tn instanceof Map) {
            // Values are stored raw here; the ±0.05 bound is applied only in apply. Non-numeric
            // values are skipped.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) tn).entrySet())
                if (e.getValue() instanceof Double)
                    out.traitNudges.put(String.valueOf(e.getKey()), (Double) e.getValue());
        }

        collectStrings(Json.dig(root, "avoid"), out.avoid);
        collectStrings(Json.dig(root, "seek"), out.seek);
        return out;
    }

    // ────────────────────────────────────────────────────────────────
    //  APPLY  (the outcome becomes in-game effect)
    // ────────────────────────────────────────────────────────────────

    /**
     * Apply the parsed outcome to the citizen, honouring the per-feature toggles in {@code cfg}:
     * a spoken line onto the plan, a mood nudge, LLM-sourced beliefs into the graph (low weight,
     * marked as reflection), bounded personality drift.
     */
    public static void apply(CitizenBrain brain, BehaviorPlan plan, LlmOutcome out, long now, LlmConfig cfg) {
        if (out == null || out.empty()) return;

        // Speech — render the LANGUAGE-SPECIFIC line.
        if (cfg.featureDialogue) {
            // French is used only when a language is set and reports fr(); otherwise English is
            // used, which may be null when the reply had no speech.
            String line = (cfg.language != null && cfg.language.fr()) ? out.speechFr : out.speechEn;
            if (line != null && !line.isEmpty()) {
                plan.utterance = line;
                plan.utteranceCategory = "reflection";
                plan.utteranceFromLlm = true;
            }
        }

        // Mood nudge
        if (out.moodShift != 0) {
            // The shift is capped at ±0.5 here, but the third argument uses the unclamped size, so
            // a parsed 0.8 shifts by 0.5 with 0.8 × 0.3 = 0.24. This runs regardless of the
            // feature toggles.
            brain.mood.nudge(now, MathUtil.clamp(out.moodShift, -0.5, 0.5), Math.abs(out.moodShift) * 0.3, 4000);
        }

        // Beliefs → graph, with a low initial weight
        if (cfg.featureBeliefs) {
            for (LlmOutcome.Belief bel : out.beliefs) addBelief(brain, bel, now);
        }

        // Trait drift — bounded, small
        if (cfg.featureTraitDrift) {
            for (Map.Entry<String, Double> e : out.traitNudges.entrySet()) {
                Trait t = matchTrait(e.getKey());
                if (t == null) continue;
                // Each entry is clamped on its own, so two keys that normalise to the same trait
                // are both applied.
                double delta = MathUtil.clamp(e.getValue(), -0.05, 0.05);
                brain.personality.set(t, brain.personality.get(t) + delta);
            }
        }

        // Avoid / seek → behavior pulls, if we can ground the label in an existing node
        for (String label : out.avoid) {
            // Labels that match no node are dropped. Pulls use the node's own id and label with a
            // fixed strength of 0.4.
            KnowledgeNode n = findByLabel(brain, label);
            if (n != null) plan.avoid.add(new BehaviorPlan.Pull(n.id, n.label, 0.4));
        }
        for (String label : out.seek) {
            KnowledgeNode n = findByLabel(brain, label);
            if (n != null) plan.seek.add(new BehaviorPlan.Pull(n.id, n.label, 0.4));
        }
    }

    private static void addBelief(CitizenBrain brain, LlmOutcome.Belief bel, long now) {
        EdgeType type = relationToEdge(bel.relation);
        // Ground the label in the graph (match either language); a new node is stored under the
        // canonical label, with the per-language labels kept as attributes.
        KnowledgeNode subj = findByLabel(brain, bel.aboutEn);
        if (subj == null) subj = findByLabel(brain, bel.aboutFr);
        String canonical = bel.about();
        // A grounded belief reuses the existing node id. Otherwise the id comes from the English
        // label when there is one, so "Old Mine!" becomes "llm:old_mine_" and non-ASCII letters
        // collapse, as in "forêt" to "for_t".
        String id = subj != null ? subj.id : "llm:" + slug(bel.aboutEn != null && !bel.aboutEn.isEmpty() ? bel.aboutEn : canonical);
        // A grounded node keeps its type; a new one is requested as CONCEPT.
        KnowledgeNode node = brain.graph.addOrGet(id, subj != null ? subj.type : NodeType.CONCEPT, canonical, now);
        // Cache both labels + both notes so they can be rendered in the active language.
        if (bel.aboutEn != null && !bel.aboutEn.isEmpty()) node.attributes.put("label:en", bel.aboutEn);
        if (bel.aboutFr != null && !bel.aboutFr.isEmpty()) node.attributes.put("label:fr", bel.aboutFr);
        if (bel.noteEn != null && !bel.noteEn.isEmpty()) node.attributes.put("insight:en", bel.noteEn);
        if (bel.noteFr != null && !bel.noteFr.isEmpty()) node.attributes.put("insight:fr", bel.noteFr);
        node.observe(now, 0.25, bel.valence);

        // The edge runs from "self" to the belief's subject, with the same 0.25 weight as the
        // observation above.
        KnowledgeEdge e = brain.graph.addOrReinforce("self", type, id, now,
                0.25, bel.valence);                      // hedged weight
        e.provenance = "llm-reflection";
        e.attributes.put("origin", "reflection");
    }

    /**
     * Match an LLM label to an existing node. Checks the node's label AND both the
     * English and French cached labels, so a reply phrased in one language still grounds into
     * an entity that already exists under the other.
     */
    private static KnowledgeNode findByLabel(CitizenBrain brain, String label) {
        if (label == null || label.isEmpty()) return null;
        String want = label.toLowerCase();
        KnowledgeNode best = null;
        for (KnowledgeNode n : brain.graph.nodes()) {
            for (String cand : new String[]{ n.label, n.attributes.get("label:en"), n.attributes.get("label:fr") }) {
                if (cand == null) continue;
                String l = cand.toLowerCase();
                if (l.equals(want)) return n;
                // An exact match on any of the three candidates returns at once. Otherwise the
                // first node, in graph iteration order, whose label contains or is contained in
                // the wanted one is kept as a fallback.
                if (best == null && (l.contains(want) || want.contains(l))) best = n;
            }
        }
        return best;
    }

    private static EdgeType relationToEdge(String rel) {
        // Synonyms are accepted, including "loves", which the prompt does not list. Anything
        // unknown or null becomes RELATED_TO.
        if (rel == null) return EdgeType.RELATED_TO;
        switch (rel.toLowerCase()) {
            case "fears": case "fear": case "afraid": return EdgeType.FEARS;
            case "likes": case "like": case "friend": return EdgeType.FRIEND_OF;
            case "loves": case "love": return EdgeType.LOVES;
            case "trusts": case "trust": return EdgeType.TRUSTS;
            case "dislikes": case "dislike": case "hate": return EdgeType.DISLIKES;
            case "resents": case "resent": case "grudge": return EdgeType.RESENTS;
            case "admires": case "admire": return EdgeType.ADMIRES;
            case "wants": case "want": case "desire": return EdgeType.WANTS;
            default: return EdgeType.RELATED_TO;
        }
    }

    private static Trait matchTrait(String raw) {
        if (raw == null) return null;
        // The key is trimmed, upper-cased and has spaces turned to underscores before it is
        // compared with the enum names, so "some trait" is compared as "SOME_TRAIT"; hyphens are
        // kept.
        String norm = raw.trim().toUpperCase().replace(' ', '_');
        for (Trait t : Trait.values()) if (t.name().equals(norm)) return t;
        return null;
    }

    private static void collectStrings(Object arr, List<String> into) {
        if (arr instanceof List<?>) for (Object o : (List<?>) arr) {
            // Non-list values are ignored, and elements that asString maps to null or empty are
            // skipped.
            String s = Json.asString(o); if (s != null && !s.isEmpty()) into.add(s);
        }
    }

    private static String slug(String s) {
        return s == null ? "x" : s.toLowerCase().replaceAll("[^a-z0-9]+", "_");
    }

    /**
     * Surrounding whitespace is trimmed before the cut, so the limit counts visible text; null
     * passes through. Limits are looser than the prompt's, for example 200 for speech against the
     * 140 asked.
     */
    private static String trimTo(String s, int max) {
        if (s == null) return null;
        s = s.trim();
        return s.length() > max ? s.substring(0, max) : s;
    }

    /**
     * Rounds to two decimals for the prompt: 0.456 becomes "0.46", and 0.5 stays "0.5".
     */
    private static String round(double v) { return String.valueOf(Math.round(v * 100) / 100.0); }
}
