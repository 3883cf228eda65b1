/*
 * Server-to-client packet listing TTS voices as a var-int count followed by four UTF strings per
 * voice. Every decoded entry is a four-element array, even when the sender's arrays were shorter.
 * Receivers can therefore index 0 to 3 without length checks.
 */
package com.garratia.colonymind.neoforge.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** S2C: the TTS voice list. Voices are encoded as 4 strings each; missing
 *  trailing entries are written as empty strings. */
public record VoicesSyncPayload(List<String[]> voices) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<VoicesSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("colonymind", "voices_sync"));

    public static final StreamCodec<FriendlyByteBuf, VoicesSyncPayload> CODEC = StreamCodec.of(
            (b, m) -> {
                // The count prefix tells the decoder how many four-string groups follow.
                b.writeVarInt(m.voices.size());
                for (String[] v : m.voices) {
                    // Elements 0 and 1 are written unconditionally, so each array needs at least
                    // two entries. An array of length 3 writes its third value and an empty
                    // fourth; anything past index 3 is not sent.
                    b.writeUtf(v[0]); b.writeUtf(v[1]);
                    b.writeUtf(v.length > 2 ? v[2] : "");
                    b.writeUtf(v.length > 3 ? v[3] : "");
                }
            },
            b -> {
                // The loop runs exactly n times, so a count of 0 yields an empty list.
                int n = b.readVarInt();
                List<String[]> v = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    // The four reads run left to right inside the array initializer, which matches
                    // the writer's order of indices 0 to 3.
                    v.add(new String[]{ b.readUtf(), b.readUtf(), b.readUtf(), b.readUtf() });
                }
                return new VoicesSyncPayload(v);
            });

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
