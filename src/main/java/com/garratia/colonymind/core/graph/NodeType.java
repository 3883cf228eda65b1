package com.garratia.colonymind.core.graph;

/** Kind of concept stored in the self's graph/associative memory. */
public enum NodeType {
    /**
     * SELF nodes are never removed by the node cap in KnowledgeGraph.decayAndPrune.
     */
    SELF,        // the self
    PERSON,      // an identified individual
    CREATURE,    // a mob / animal
    PLACE,       // a location of interest
    BUILDING,    // a structure recognised as a building
    OBJECT,      // a world object
    ITEM,        // an item type
    EVENT,       // an episode
    ACTIVITY,    // a repeated behavioural pattern
    CONCEPT,     // an abstract idea
    EMOTION,     // an emotional state
    RUMOR;       // a piece of gossip / uncertain fact about someone else

    /**
     * Null or unknown names yield CONCEPT.
     */
    public static NodeType fromName(String s) { try { return valueOf(s); } catch (Exception e) { return CONCEPT; } }
}
