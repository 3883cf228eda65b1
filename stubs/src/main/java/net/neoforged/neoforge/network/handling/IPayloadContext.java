// Stand-in for NeoForge (net.neoforged.neoforge.network), written for ColonyMind's host; not the real API.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** What a payload handler knows about where its payload came from. */
public interface IPayloadContext {
    /** Runs the task on the receiving side's main thread (queued until its next tick). */
    void enqueueWork(Runnable task);

    /** On the server the sending player; on the client the local player. */
    Player player();
}
