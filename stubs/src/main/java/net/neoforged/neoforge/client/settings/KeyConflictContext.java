// Stand-in for NeoForge (net.neoforged.neoforge.client), written for ColonyMind's host; not the real API.
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

/** When a key mapping may fire. */
public enum KeyConflictContext {
    /** Only in the world, with no screen open. */
    IN_GAME;

    public boolean isActive() {
        return Minecraft.getInstance().screen == null;
    }
}
