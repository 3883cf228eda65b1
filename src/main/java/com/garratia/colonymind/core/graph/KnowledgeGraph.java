/*
 * Holds nodes and edges in maps keyed by id, plus two adjacency indexes of edge keys: outgoing by
 * source node id and incoming by target node id. addOrReinforce and putEdge register a new edge in
 * both indexes, and removeEdge unlinks it from both. The traversal methods look each key back up
 * in the edge map and skip any that no longer resolve. decayAndPrune decays every node and edge,
 * drops weak, rarely reinforced edges, then evicts the least salient non-SELF nodes with their
 * edges until the node cap holds.
 */
package com.garratia.colonymind.core.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pure container for the associative, weighted, decaying self-graph.
 * No Minecraft / NBT dependency — persistence adapters use the add/get methods
 * to rebuild, and {@link #nodes()}/{@link #edges()} to serialize.
 */
public final class KnowledgeGraph {

    private final Map<String, KnowledgeNode> nodes = new HashMap<>();
    private final Map<String, KnowledgeEdge> edges = new HashMap<>();
    /**
     * Lists hold edge keys rather than edges, so each read re-resolves them through the edges map.
     */
    private final Map<String, List<String>> outgoing = new HashMap<>();
    private final Map<String, List<String>> incoming = new HashMap<>();

    public Collection<KnowledgeNode> nodes() { return nodes.values(); }
    public Collection<KnowledgeEdge> edges() { return edges.values(); }
    public int nodeCount() { return nodes.size(); }
    public int edgeCount() { return edges.size(); }

    public KnowledgeNode node(String id) { return nodes.get(id); }
    public KnowledgeEdge edge(String id) { return edges.get(id); }

    public KnowledgeNode addOrGet(String id, NodeType type, String label, long now) {
        KnowledgeNode n = nodes.get(id);
        if (n == null) {
            n = new KnowledgeNode(id, type, label, now);
            nodes.put(id, n);
        } else if (label != null && !label.isEmpty()) {
            n.label = label;
        }
        return n;
    }

    public void putNode(KnowledgeNode n) { nodes.put(n.id, n); }

    public KnowledgeEdge addOrReinforce(String fromId, EdgeType type, String toId,
                                        long now, double amount, double valenceDelta) {
        String key = KnowledgeEdge.key(fromId, type, toId);
        KnowledgeEdge e = edges.get(key);
        if (e == null) {
            e = new KnowledgeEdge(fromId, type, toId, now);
            // The valence is seeded from the type before reinforce blends in valenceDelta. For
            // example, LOVES starts at 0.90, and with amount 0.2 the blend weight is 0.5, so a
            // valenceDelta of 0.0 gives 0.45.
            e.valence = type.defaultValence;
            edges.put(key, e);
            outgoing.computeIfAbsent(fromId, k -> new ArrayList<>()).add(key);
            incoming.computeIfAbsent(toId, k -> new ArrayList<>()).add(key);
        }
        e.reinforce(now, amount, valenceDelta);
        return e;
    }

    /**
     * Stores the edge exactly as given, with no reinforcement, and indexes it under its own id.
     * This is the path used when rebuilding from storage.
     */
    public void putEdge(KnowledgeEdge e) {
        edges.put(e.id, e);
        outgoing.computeIfAbsent(e.fromId, k -> new ArrayList<>()).add(e.id);
        incoming.computeIfAbsent(e.toId, k -> new ArrayList<>()).add(e.id);
    }

    /** Outgoing edges from a node (follows direction as authored). */
    public List<KnowledgeEdge> outgoing(String nodeId) {
        List<KnowledgeEdge> out = new ArrayList<>();
        for (String k : outgoing.getOrDefault(nodeId, List.of())) {
            KnowledgeEdge e = edges.get(k);
            if (e != null) out.add(e);
        }
        return out;
    }

    /** Both directions (for symmetric traversal, e.g. spreading activation). */
    public List<KnowledgeEdge> touching(String nodeId) {
        List<KnowledgeEdge> out = new ArrayList<>();
        for (String k : outgoing.getOrDefault(nodeId, List.of())) {
            KnowledgeEdge e = edges.get(k);
            if (e != null) out.add(e);
        }
        // Incoming keys come after outgoing ones, so an edge whose from and to are the same node
        // is listed twice.
        for (String k : incoming.getOrDefault(nodeId, List.of())) {
            KnowledgeEdge e = edges.get(k);
            if (e != null) out.add(e);
        }
        return out;
    }

    /** Apply decay to every node/edge, prune weak edges and cap the node count. */
    public void decayAndPrune(long now, GraphMaintenanceConfig cfg) {
        for (KnowledgeNode n : new ArrayList<>(nodes.values())) {
            n.applyDecay(now, cfg.nodeSalienceHalfLife, cfg.nodeConfidenceHalfLife);
        }
        List<String> deadEdges = new ArrayList<>();
        for (KnowledgeEdge e : new ArrayList<>(edges.values())) {
            double w = e.applyDecay(now, cfg.edgeWeightHalfLife);
            // An edge decayed to weight 0.05 with reinforceCount 1 is dropped. With reinforceCount
            // 2 it survives however weak, its decay floor being 2/40 × 0.10 = 0.005.
            if (w <= cfg.edgePruneThreshold && e.reinforceCount < 2) deadEdges.add(e.id);
        }
        for (String id : deadEdges) removeEdge(id);
        if (nodes.size() > cfg.maxNodes) {
            List<KnowledgeNode> sorted = new ArrayList<>(nodes.values());
            // Ascending salience means the least present nodes are evicted first. For example,
            // with 403 nodes and maxNodes 400, the three lowest-salience non-SELF nodes go. A
            // low-salience SELF node is skipped, and the next one is taken instead.
            sorted.sort((a, b) -> Double.compare(a.salience, b.salience));
            int toRemove = nodes.size() - cfg.maxNodes;
            for (KnowledgeNode n : sorted) {
                if (toRemove <= 0) break;
                if (n.type == NodeType.SELF) continue;
                removeNode(n.id);
                toRemove--;
            }
        }
    }

    public void removeEdge(String id) {
        KnowledgeEdge e = edges.remove(id);
        if (e == null) return;
        List<String> o = outgoing.get(e.fromId);
        if (o != null) o.remove(id);
        List<String> i = incoming.get(e.toId);
        if (i != null) i.remove(id);
    }

    public void removeNode(String id) {
        // Edges are unlinked before the node is dropped, so each neighbour's adjacency list also
        // loses the shared key.
        for (KnowledgeEdge e : new ArrayList<>(touching(id))) removeEdge(e.id);
        nodes.remove(id);
        outgoing.remove(id);
        incoming.remove(id);
    }

    /** Reset transient activation between queries. */
    public void resetActivation() {
        // Activation values from a previous query would otherwise carry into the next one.
        for (KnowledgeNode n : nodes.values()) n.activation = 0.0;
    }
}
