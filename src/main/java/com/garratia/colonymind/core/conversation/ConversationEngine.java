/*
 * Turns one player message into an LLM request, parses the model's answer, and applies the
 * consequences to a colonist's brain. buildRequest assembles a system prompt from personality,
 * quirks, mood and a credulity-based disposition, and a user prompt from up to eight recalled
 * facts plus the player's words. parse converts whatever text comes back into a ConversationReply
 * without throwing. apply then nudges mood, records the talk as an event linked to the player's
 * person node, and optionally stores the remembered gist as a rumor, with belief from
 * Credulity.believe scaled by the model's own believed value. The class holds no state; callers
 * run the three steps in that order.
 */
package com.garratia.colonymind.core.conversation;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.graph.EdgeType;
import com.garratia.colonymind.core.graph.KnowledgeEdge;
import com.garratia.colonymind.core.graph.KnowledgeNode;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.llm.LlmConfig;
import com.garratia.colonymind.core.llm.LlmRequest;
import com.garratia.colonymind.core.personality.Personality;
import com.garratia.colonymind.core.personality.Quirk;
import com.garratia.colonymind.core.personality.Trait;
import com.garratia.colonymind.core.rag.RecalledFact;
import com.garratia.colonymind.core.util.Json;
import com.garratia.colonymind.core.util.MathUtil;

import java.util.List;

/**
 * The player-conversation layer. The colonist answers from an LLM call conditioned only on its
 * own personality, mood and recalled memory. A claim it remembers enters its graph as a rumor,
 * with a belief computed by {@link Credulity} from its personality, what it already knows and
 * how much it trusts the player.
 */
public final class ConversationEngine {

    private ConversationEngine() {
    }

    /**
     * Build the dialogue request for one player<->colonist exchange.
     */
    public static LlmRequest buildRequest(CitizenBrain brain, String citizenName,
                                          String playerName, String playerMessage,
                                          String situation, long now, LlmConfig cfg,
                                          double playerTrust) {
        Personality p = brain.personality;
        // Thresholds: above 0.66 is trusting, below 0.4 is shrewd, and anything from 0.4 to 0.66
        // inclusive is cautious. For example, credulity 0.5 gives "reasonably cautious".
        double cred = p.credulity();
        String disposition = cred > 0.66 ? "trusting and easily convinced"
                : (cred < 0.4 ? "shrewd and hard to fool" : "reasonably cautious");

        StringBuilder sys = new StringBuilder();
        sys.append("You ARE a single Minecraft MineColonies colonist having a spoken conversation. Stay fully in character.\n");
        sys.append("Name: ").append(citizenName).append("\nCulture: ").append(brain.styleId).append('\n');
        sys.append("Personality (0..1): ");
        // Each trait appears with its label and its value rounded to two decimals.
        for (Trait t : Trait.values()) {
            sys.append(Personality.label(t)).append('=')
                    .append(round(p.get(t))).append(' ');
        }
        sys.append('\n');
        // The quirks line is omitted when there are none; every quirk, including the last, is
        // followed by ", ".
        if (!p.quirks.isEmpty()) {
            sys.append("Quirks: ");
            for (Quirk q : p.quirks) {
                sys.append(q.display()).append(", ");
            }
            sys.append('\n');
        }
        sys.append("Mood: ").append(brain.mood.describe()).append(" (valence ")
                .append(round(brain.mood.valence)).append(").\n");
        sys.append("You are ").append(disposition)
                .append(". If the player claims something you cannot verify from your own memories,");
        sys.append(" weigh it against what you know: a gullible colonist may believe it, a shrewd one will doubt or dismiss it.\n");
        sys.append("Answer ONLY from what you truly know and feel (listed below). Do not invent facts about the colony you have no memory of. Keep replies short and natural (<=200 chars).\n");
        sys.append("Reply ONLY as compact JSON, both languages filled:\n");
        // These JSON keys are the ones parse reads back, so renaming one here requires the same
        // change in parse.
        sys.append("{\"reply_en\":\"<your spoken reply, English>\",\"reply_fr\":\"<same reply, French>\",");
        sys.append("\"believed\":<0..1 how much you believe any claim they just made>,");
        sys.append("\"mood_shift\":<-0.5..0.5>,\"remember_en\":\"<short gist to remember, or empty>\",\"remember_fr\":\"<same, French>\"}");

        StringBuilder user = new StringBuilder();
        user.append("What ").append(citizenName).append(" actually knows relevant to this:\n");
        // The query text joins the message and the situation. The language comes from cfg rather
        // than the brain's own mode, and at most eight facts come back.
        List<RecalledFact> recall = brain.recall(playerMessage + " "
                + (situation == null ? "" : situation), now, 8, cfg.language);
        // An empty recall still gets an explicit placeholder line instead of an empty section.
        if (recall.isEmpty()) {
            user.append("- (nothing in particular)\n");
        }
        for (RecalledFact f : recall) {
            user.append("- ").append(f.narrative);
            // Hearsay facts are tagged so the model can tell them apart from first-hand memories.
            if (f.isHearsay()) {
                user.append(" [hearsay]");
            }
            user.append('\n');
        }
        if (situation != null && !situation.isEmpty()) {
            user.append("Right now: ").append(situation).append('\n');
        }
        user.append("Your trust in this player: ").append(round(playerTrust))
                .append(" (0=stranger, 1=close).\n");
        user.append("\n").append(playerName).append(" says to you: \"").append(playerMessage).append("\"\nReply with the JSON only.");

        LlmRequest req = new LlmRequest(sys.toString(), user.toString());
        // apiModel is used in API mode and cliModel for any other mode.
        req.model = cfg.mode == LlmConfig.Mode.API ? cfg.apiModel : cfg.cliModel;
        // The token budget never goes below 300; a configured 200 becomes 300, while 500 stays
        // 500.
        req.maxTokens = Math.max(cfg.maxTokens, 300);
        req.temperature = cfg.temperature;
        req.timeoutMs = cfg.timeoutMs;
        req.jsonOnly = true;
        return req;
    }

    /** Parse a tolerant JSON reply. Never throws. */
    public static ConversationReply parse(String text) {
        ConversationReply r = new ConversationReply();
        // Null input yields the default reply: empty texts, belief 0.5, mood shift 0 and nothing
        // to remember.
        if (text == null) {
            return r;
        }
        // Tolerate text around the JSON object.
        int a = text.indexOf('{');
        // The JSON span runs from the first '{' to the last '}', which tolerates prose around it.
        // With no such span, the whole text, cut to 200 characters, becomes the reply in both
        // languages.
        int b = text.lastIndexOf('}');
        if (a < 0 || b <= a) {
            r.replyEn = trim(text, 200);   // free text -> same text for both languages
            r.replyFr = r.replyEn;
            return r;
        }
        Object root;
        try {
            root = Json.parse(text.substring(a, b + 1));
        } catch (Throwable t) {
            // On a parse failure the default reply is returned with empty texts, so valid()
            // reports false.
            return r;
        }
        r.replyEn = trim(Json.asString(Json.dig(root, "reply_en")), 240);
        r.replyFr = trim(Json.asString(Json.dig(root, "reply_fr")), 240);
        // A missing language is filled from the other one, so both are set whenever either is
        // present.
        if (r.replyEn == null) {
            r.replyEn = r.replyFr;
        }
        if (r.replyFr == null) {
            r.replyFr = r.replyEn;
        }
        Object bv = Json.dig(root, "believed");
        // believed is taken only when parsed as a Double and is clamped to 0..1; otherwise the 0.5
        // default stays.
        if (bv instanceof Double) {
            r.believed = MathUtil.clamp01((Double) bv);
        }
        Object ms = Json.dig(root, "mood_shift");
        if (ms instanceof Double) {
            // Clamped to -1..1 here; apply narrows it to -0.5..0.5 for the mood nudge but passes
            // the value unclamped into graph valences.
            r.moodShift = MathUtil.clamp((Double) ms, -1.0, 1.0);
        }
        r.rememberEn = trim(Json.asString(Json.dig(root, "remember_en")), 100);
        r.rememberFr = trim(Json.asString(Json.dig(root, "remember_fr")), 100);
        return r;
    }

    /**
     * Apply a reply's consequences to the brain: mood shift, an event memory, and — if
     * the colonist chose to remember something — a rumor in its graph. Uses a default
     * player trust of 0.3. Returns the belief in the remembered claim, or 0 if none.
     */
    public static double apply(CitizenBrain brain, ConversationReply reply,
                               String playerName, String playerId, long now) {
        return apply(brain, reply, playerName, playerId, now, 0.3);
    }

    public static double apply(CitizenBrain brain, ConversationReply reply,
                               String playerName, String playerId, long now, double playerTrust) {
        // For example, moodShift 0.8 nudges by 0.5 with 0.24 as the second argument, while a shift
        // of 0 passes 0 for both.
        brain.mood.nudge(now, MathUtil.clamp(reply.moodShift, -0.5, 0.5),
                Math.abs(reply.moodShift) * 0.3, 4000);

        // An event memory of having talked, linked to the player's person node.
        String evId = "event:talk:" + playerId + ":" + now;
        KnowledgeNode ev = brain.graph.addOrGet(evId, NodeType.EVENT, "talked with " + playerName, now);
        ev.attributes.put("label:en", "talked with " + playerName);
        ev.attributes.put("label:fr", "discut\u00e9 avec " + playerName);
        ev.attributes.put("percept", "SOCIAL_CHAT");
        ev.attributes.put("subj", playerName);
        ev.observe(now, 0.5, reply.moodShift);
        brain.graph.addOrReinforce("self", EdgeType.WITNESSED, evId, now, 0.5, reply.moodShift);

        String playerNode = "person:player:" + playerId;
        brain.graph.addOrGet(playerNode, NodeType.PERSON, playerName, now);
        // Each talk reinforces the self KNOWS edge to the player's person node, which is created
        // on the first talk.
        brain.graph.addOrReinforce("self", EdgeType.KNOWS, playerNode, now, 0.3, 0.05);
        brain.graph.addOrReinforce(evId, EdgeType.INVOLVES, playerNode, now, 0.5, 0);

        // Information conveyed: credulity vs personal knowledge + how much they trust this player.
        if (reply.rememberEn != null && !reply.rememberEn.isEmpty()) {
            // The English gist is matched first and the French one second; a match lets the claim
            // be weighed against an existing node.
            KnowledgeNode known = findByLabel(brain, reply.rememberEn);
            if (known == null) {
                known = findByLabel(brain, reply.rememberFr);
            }
            double claimValence = reply.moodShift; // emotional colour of the claim
            // With no match, the topic is the rumor id built below from the same playerId and now,
            // so Credulity.believe looks at the rumor's own id rather than a separately known
            // topic.
            String contradictionTopic = known != null ? known.id : "rumor:talk:" + playerId + ":" + now;
            double credBelief = Credulity.believe(brain, contradictionTopic, claimValence, playerTrust);
            // The LLM's own read of its belief scales the credulity result.
            double finalBelieve = MathUtil.clamp01(credBelief * (0.5 + 0.5 * reply.believed));

            String rid = "rumor:talk:" + playerId + ":" + now;
            // The rumor node is stored whatever the belief; only the self edge below depends on
            // the 0.5 threshold.
            KnowledgeNode rumor = brain.graph.addOrGet(rid, NodeType.RUMOR, reply.rememberEn, now);
            rumor.attributes.put("label:en", reply.rememberEn);
            if (reply.rememberFr != null) {
                rumor.attributes.put("label:fr", reply.rememberFr);
            }
            // With finalBelieve 0.6, the observation weight is 0.44 and confidence is capped at
            // 0.42; the min only ever lowers a higher confidence.
            rumor.observe(now, 0.2 + finalBelieve * 0.4, claimValence);
            rumor.confidence = Math.min(rumor.confidence, finalBelieve * 0.7);
            KnowledgeEdge told = brain.graph.addOrReinforce(rid, EdgeType.TOLD_BY, playerNode,
                    now, 0.4, 0);
            told.provenance = playerId;

            // Only take it in as heard-about if believed at least halfway.
            if (finalBelieve >= 0.5) {
                KnowledgeEdge heard = brain.graph.addOrReinforce("self", EdgeType.HEARD_ABOUT, rid,
                        now, 0.2 + finalBelieve * 0.4, claimValence);
                // Because provenance is set, Credulity.hearsayOnly does not count this self edge
                // as first-hand, since it only counts self edges without provenance.
                heard.provenance = playerId;
                heard.confidence = Math.min(heard.confidence, finalBelieve * 0.7);
            }
            // The combined belief is returned even when it falls below the adoption threshold.
            return finalBelieve;
        }
        // A reply with nothing to remember still changes mood and records the talk, but reports
        // zero belief.
        return 0.0;
    }

    /** Find an existing node whose label, English or French label matches (case-insensitive). */
    private static KnowledgeNode findByLabel(CitizenBrain brain, String label) {
        // Null or empty text finds nothing, so a missing French gist skips the second lookup.
        if (label == null || label.isEmpty()) {
            return null;
        }
        // Scans every node on each call; the first node in iteration order whose plain, English or
        // French label equals the text, ignoring case, wins.
        String want = label.toLowerCase();
        for (KnowledgeNode n : brain.graph.nodes()) {
            for (String cand : new String[]{n.label, n.attributes.get("label:en"),
                    n.attributes.get("label:fr")}) {
                if (cand != null && cand.toLowerCase().equals(want)) {
                    return n;
                }
            }
        }
        return null;
    }

    private static String round(double v) {
        // Two-decimal rounding for the prompt; for example, 0.666 prints as "0.67" and 0.5 as
        // "0.5", with no trailing zero.
        return String.valueOf(Math.round(v * 100) / 100.0);
    }

    private static String trim(String s, int max) {
        // Null passes through so parse can tell a missing language field from an empty one and
        // fill it from the other.
        if (s == null) {
            return null;
        }
        s = s.trim();
        // Whitespace is stripped before the length check, and longer text is cut to max
        // characters.
        return s.length() > max ? s.substring(0, max) : s;
    }
}
