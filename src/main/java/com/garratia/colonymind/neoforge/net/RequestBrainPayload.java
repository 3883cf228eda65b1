/*
 * Client-to-server request for one citizen's brain, identified by colony and citizen ids plus
 * name, style and language strings. The ids go as var-ints and the three strings as UTF, in
 * constructor order.
 */
package com.garratia.colonymind.neoforge.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** C2S: request a citizen's brain. */
public record RequestBrainPayload(int colonyId, int citizenId, String name, String style, String lang)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RequestBrainPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("colonymind", "request_brain"));

    public static final StreamCodec<FriendlyByteBuf, RequestBrainPayload> CODEC = StreamCodec.of(
            (buf, m) -> {
                // The write order colonyId, citizenId, name, style, lang matches the decoder. That
                // decoder reads directly inside the constructor call, which works because Java
                // evaluates arguments left to right.
                buf.writeVarInt(m.colonyId); buf.writeVarInt(m.citizenId);
                buf.writeUtf(m.name); buf.writeUtf(m.style); buf.writeUtf(m.lang);
            },
            buf -> new RequestBrainPayload(buf.readVarInt(), buf.readVarInt(),
                    buf.readUtf(), buf.readUtf(), buf.readUtf()));

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
