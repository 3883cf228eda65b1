/*
 * Carries one citizen's brain snapshot from server to client. The codec writes the citizen id as a
 * var-int and then lets BrainView write its own body; the decoder reads them back in that same
 * order.
 */
package com.garratia.colonymind.neoforge.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** server → client: full snapshot of a citizen's Brain for the GUI. */
public record BrainSyncPayload(int citizenId, BrainView view) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<BrainSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("colonymind", "brain_sync"));

    public static final StreamCodec<FriendlyByteBuf, BrainSyncPayload> CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // The id must come before the view here because the decoder lambda below
                        // reads the var-int first.
                        buf.writeVarInt(p.citizenId);
                        p.view.encode(buf);
                    },
                    buf -> new BrainSyncPayload(buf.readVarInt(), BrainView.decode(buf))
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
