/*
 * Client-to-server packet carrying an edited LLM config. Its bytes are exactly LlmConfigBuf's
 * field sequence, with no operator flag in front as the sync packet has.
 */
package com.garratia.colonymind.neoforge.net;

import com.garratia.colonymind.core.llm.LlmConfig;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** C2S: carries an edited LLM config to the server. */
public record UpdateLlmConfigPayload(LlmConfig config) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<UpdateLlmConfigPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("colonymind", "update_llm_config"));

    /**
     * Both directions delegate to LlmConfigBuf, so any change to that class's field order changes
     * this packet's format too.
     */
    public static final StreamCodec<FriendlyByteBuf, UpdateLlmConfigPayload> CODEC = StreamCodec.of(
            (buf, m) -> LlmConfigBuf.write(buf, m.config),
            buf -> new UpdateLlmConfigPayload(LlmConfigBuf.read(buf)));

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
