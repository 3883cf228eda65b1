// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

/** A mod payload: a record with a type id, written by the codec it is registered with. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The payload's id. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {}
}
