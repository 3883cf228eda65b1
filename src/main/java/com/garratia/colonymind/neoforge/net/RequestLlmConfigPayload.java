/*
 * Empty client-to-server packet asking the server for the current LLM config. The packet's type id
 * is the entire message.
 */
package com.garratia.colonymind.neoforge.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** C2S: ask the server for the current LLM config. */
public record RequestLlmConfigPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RequestLlmConfigPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("colonymind", "request_llm_config"));

    /**
     * Nothing is written or read, so every decode simply produces a new empty record.
     */
    public static final StreamCodec<FriendlyByteBuf, RequestLlmConfigPayload> CODEC = StreamCodec.of(
            (buf, m) -> {}, buf -> new RequestLlmConfigPayload());

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
