// Stand-in for NeoForge, written for ColonyMind's host; not the real API.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.IEventBus;

/** The game event bus (a real bus built by the host at start). */
public final class NeoForge {
    public static IEventBus EVENT_BUS;

    private NeoForge() {}
}
