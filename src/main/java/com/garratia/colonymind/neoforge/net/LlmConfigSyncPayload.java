/*
 * Server-to-client packet carrying the LLM config plus a flag saying whether the recipient is an
 * operator. The codec writes the flag first and then hands the config to LlmConfigBuf.
 */
package com.garratia.colonymind.neoforge.net;

import com.garratia.colonymind.core.llm.LlmConfig;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** S2C: server pushes the LLM config (+ whether the recipient is an op). */
public record LlmConfigSyncPayload(LlmConfig config, boolean isOp) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<LlmConfigSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("colonymind", "llm_config_sync"));

    /**
     * The decoder reads isOp into a local first because the record constructor takes config first;
     * reading both inline in argument order would consume the bytes in the wrong sequence.
     */
    public static final StreamCodec<FriendlyByteBuf, LlmConfigSyncPayload> CODEC = StreamCodec.of(
            (buf, m) -> { buf.writeBoolean(m.isOp); LlmConfigBuf.write(buf, m.config); },
            buf -> { boolean op = buf.readBoolean(); return new LlmConfigSyncPayload(LlmConfigBuf.read(buf), op); });

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
