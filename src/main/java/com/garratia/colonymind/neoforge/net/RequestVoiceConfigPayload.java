/*
 * Empty client-to-server packet asking the server for the current voice config. The packet's type
 * id is the entire message.
 */
package com.garratia.colonymind.neoforge.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** C2S: ask the server for the current voice config. */
public record RequestVoiceConfigPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RequestVoiceConfigPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("colonymind", "request_voice_config"));

    /**
     * The encoder writes no bytes and the decoder reads none; each decode returns a new empty
     * record.
     */
    public static final StreamCodec<FriendlyByteBuf, RequestVoiceConfigPayload> CODEC =
            StreamCodec.of((b, m) -> {}, b -> new RequestVoiceConfigPayload());

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
