// Stand-in for NeoForge (net.neoforged.neoforge.network), written for ColonyMind's host; not the real API.
package net.neoforged.neoforge.network.handling;

/** Handles a decoded payload on the receiving side. */
@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
