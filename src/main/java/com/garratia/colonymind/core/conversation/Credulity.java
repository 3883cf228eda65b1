package com.garratia.colonymind.core.conversation;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.graph.EdgeType;
import com.garratia.colonymind.core.graph.KnowledgeEdge;
import com.garratia.colonymind.core.graph.KnowledgeNode;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.util.MathUtil;

/**
 * Credulity of a listener — the rule that makes "everybody loves you !" land differently
 * depending on the listener and its trust in the speaker.
 * <p>
 * A listener believes a claim based on (a) its trust in the speaker, (b) how much it
 * personally knows (a contradiction with direct knowledge collapses belief), and (c) its
 * general credulity.
 */
public final class Credulity {

    private Credulity() {
    }

    /** How much the colonist knows by itself, 0..1, derived from its graph size and confidence. */
    public static double knowledgeability(CitizenBrain brain) {
        int n = brain.graph.nodeCount();
        // Breadth saturates at 120 nodes. With 60 nodes and average confidence 0.5,
        // knowledgeability is 0.4*0.5 + 0.6*0.5 = 0.5.
        double breadth = MathUtil.clamp01(n / 120.0);
        double conf = 0;
        int c = 0;
        for (KnowledgeNode node : brain.graph.nodes()) {
            conf += node.confidence;
            c++;
        }
        // An empty graph counts as average confidence 0.5, giving knowledgeability 0.3.
        double avgConf = c > 0 ? conf / c : 0.5;
        return MathUtil.clamp01(0.4 * breadth + 0.6 * avgConf);
    }

    /**
     * Belief in a specific claim.
     *
     * @param topicId      the claim's node id in the knowledge graph
     * @param claimValence emotional flavor of the claim
     * @param playerTrust  how much this colonist trusts this player, 0..1
     * @return the colonist's belief in this claim, 0..1
     */
    public static double believe(CitizenBrain brain, String topicId, double claimValence, double playerTrust) {
        double base = brain.personality.credulity();

        // The more they know on their own, the less a claim shakes them.
        double ownKnowledgeBump = 1.0 - 0.45 * knowledgeability(brain);
        base *= ownKnowledgeBump;

        // Relationship with the player.
        base *= (0.55 + 0.45 * MathUtil.clamp01(playerTrust));

        // Contradiction penalty: does the colonist already have first-hand knowledge about this
        // topic whose valence opposes the claim?
        KnowledgeNode existing = brain.graph.node(topicId);
        // The penalty or bonus applies only when the node was actually observed and at least one
        // first-hand edge from self touches it.
        if (existing != null && existing.observationCount > 0 && !hearsayOnly(brain, topicId)) {
            // An existing valence of 0 never conflicts, but a claim valence of 0 against a nonzero
            // existing valence does.
            boolean conflicts = Math.signum(existing.valence) != 0
                    && Math.signum(existing.valence) != Math.signum(claimValence);
            if (conflicts) {
                // The factor is 0.25 at confidence 0 and 0.1 at confidence 1.
                base *= 0.25 * (1.0 - existing.confidence * 0.6);   // crush it
            } else {
                // Corroboration adds at most 0.1.
                base = MathUtil.clamp01(base + 0.1 * existing.confidence); // already knew it -> corroboration
            }
        }
        return MathUtil.clamp01(base);
    }

    /**
     * Record a player's claim as a rumor node with a told-by edge to the player. If believed
     * (belief >= 0.5) the colonist also adopts it through a {@code relation} edge from itself,
     * with provenance = player and capped confidence. Returns whether it was adopted.
     */
    public static boolean recordClaim(CitizenBrain brain, String topicId,
                                      String labelEn, String labelFr, EdgeType relation,
                                      double claimValence, String playerId, double belief, long now) {
        KnowledgeNode node = brain.graph.addOrGet(topicId, NodeType.RUMOR, labelEn, now);
        if (labelEn != null && !labelEn.isEmpty()) {
            node.attributes.put("label:en", labelEn);
        }
        if (labelFr != null && !labelFr.isEmpty()) {
            node.attributes.put("label:fr", labelFr);
        }
        // The observed valence is weighted by belief, so a barely believed claim barely colours
        // the node.
        node.observe(now, 0.2, claimValence * belief);
        node.confidence = Math.min(node.confidence, belief * 0.7);

        KnowledgeEdge told = brain.graph.addOrReinforce(topicId, EdgeType.TOLD_BY,
                "person:player:" + playerId, now, 0.4, 0);
        told.provenance = playerId;

        boolean believed = belief >= 0.5;
        if (believed) {
            KnowledgeEdge adopted = brain.graph.addOrReinforce("self", relation, topicId, now,
                    0.2 + 0.4 * belief, claimValence);
            adopted.provenance = playerId;
            adopted.confidence = Math.min(adopted.confidence, belief * 0.7);
        }
        return believed;
    }

    /** True if no first-hand edge from self (no provenance, not KNOWS) touches this node. */
    private static boolean hearsayOnly(CitizenBrain brain, String topicId) {
        // An edge counts as first-hand only if it starts at self, has no provenance and is not
        // KNOWS.
        for (KnowledgeEdge e : brain.graph.touching(topicId)) {
            if (e.fromId.equals("self") && e.provenance == null
                    && e.type != EdgeType.KNOWS) {
                return false;
            }
        }
        return true;
    }
}
