/*
 * Server-to-client packet carrying the voice config plus a flag saying whether the recipient is an
 * operator. The codec writes the flag first and then delegates the config to VoiceConfigBuf.
 */
package com.garratia.colonymind.neoforge.net;

import com.garratia.colonymind.core.voice.VoiceConfig;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** S2C: server pushes the voice config (+ whether the recipient is an op). */
public record VoiceConfigSyncPayload(VoiceConfig config, boolean isOp) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<VoiceConfigSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("colonymind", "voice_config_sync"));

    /**
     * The decoder reads the operator flag into a local before the config, matching the write
     * order, because the constructor lists config first.
     */
    public static final StreamCodec<FriendlyByteBuf, VoiceConfigSyncPayload> CODEC = StreamCodec.of(
            (b, m) -> { b.writeBoolean(m.isOp); VoiceConfigBuf.write(b, m.config); },
            b -> { boolean op = b.readBoolean(); return new VoiceConfigSyncPayload(VoiceConfigBuf.read(b), op); });

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
