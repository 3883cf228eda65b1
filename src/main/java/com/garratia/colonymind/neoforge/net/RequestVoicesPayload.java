/*
 * Empty client-to-server packet asking the server to send its list of voices. The packet's type id
 * is the entire message.
 */
package com.garratia.colonymind.neoforge.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** C2S: ask the server to list voices. */
public record RequestVoicesPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RequestVoicesPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("colonymind", "request_voices"));

    /**
     * There is no body to encode, so decoding consumes nothing and yields a new record.
     */
    public static final StreamCodec<FriendlyByteBuf, RequestVoicesPayload> CODEC =
            StreamCodec.of((b, m) -> {}, b -> new RequestVoicesPayload());

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
