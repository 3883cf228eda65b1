/*
 * Client-to-server packet carrying an edited voice config. Its bytes are exactly VoiceConfigBuf's
 * sequence, with no operator flag in front as the sync packet has.
 */
package com.garratia.colonymind.neoforge.net;

import com.garratia.colonymind.core.voice.VoiceConfig;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** C2S: carries an edited voice config to the server. */
public record UpdateVoiceConfigPayload(VoiceConfig config) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<UpdateVoiceConfigPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("colonymind", "update_voice_config"));

    /**
     * Both directions delegate to VoiceConfigBuf, so reordering that class's fields changes this
     * packet's format as well.
     */
    public static final StreamCodec<FriendlyByteBuf, UpdateVoiceConfigPayload> CODEC = StreamCodec.of(
            (b, m) -> VoiceConfigBuf.write(b, m.config),
            b -> new UpdateVoiceConfigPayload(VoiceConfigBuf.read(b)));

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
