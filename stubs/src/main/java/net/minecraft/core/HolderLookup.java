// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.core;

/** Registry lookups; the stand-in has none (SavedData gets null). */
public interface HolderLookup {
    /** Access to every registry, handed to SavedData load/save. */
    interface Provider {
    }
}
