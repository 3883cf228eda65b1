package com.garratia.colonymind.core.personality;

/**
 * Discrete oddities layered on top of the traits. Declaration order fixes values(), which
 * PersonalityFactory draws from, so reordering changes every generated personality.
 */
public enum Quirk {
    LONER,
    CHATTERBOX,
    COWARD,
    BRAVE_HEART,
    SUPERSTITIOUS,
    BRAGGART,
    PESSIMIST,
    OPTIMIST,
    GRUDGE_HOLDER,
    STOIC,
    ROMANTIC,
    NOSY,
    DAYDREAMER,
    HOARDER;

    /** Readable name for prompts and the demo ("GRUDGE_HOLDER" -> "grudge holder"). */
    public String display() {
        return name().toLowerCase().replace('_', ' ');
    }
}
