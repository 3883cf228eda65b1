// Stand-in for NeoForge (net.neoforged.neoforge.client), written for ColonyMind's host; not the real API.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted on the game bus around each client tick. */
public abstract class ClientTickEvent extends Event {
    /** After the client has ticked. */
    public static class Post extends ClientTickEvent {}
}
