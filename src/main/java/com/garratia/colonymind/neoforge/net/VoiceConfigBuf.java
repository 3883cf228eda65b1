/*
 * Serializes VoiceConfig as an enabled flag, then the nested conversation LlmConfig through
 * LlmConfigBuf, then the STT, TTS, range and rate-limit fields. write and read must agree field by
 * field because nothing in the stream marks where a field starts. On read, the conversation block
 * is decoded into a temporary LlmConfig. Its values are then copied one by one into the
 * conversation object the new VoiceConfig already holds, so that reference is never replaced.
 */
package com.garratia.colonymind.neoforge.net;

import com.garratia.colonymind.core.llm.LlmConfig;
import com.garratia.colonymind.core.voice.VoiceConfig;

import net.minecraft.network.FriendlyByteBuf;

/** Serialization for VoiceConfig. The conversation sub-config reuses
 *  {@link LlmConfigBuf}; on read every field is copied into the new config's conversation. */
public final class VoiceConfigBuf {
    private VoiceConfigBuf() {}

    /**
     * The order is: enabled, the conversation block, the STT group, the TTS group, the two ranges
     * as doubles, spontaneousNeedsPlayer, then three var-ints. read must follow the same order.
     */
    public static void write(FriendlyByteBuf b, VoiceConfig c) {
        b.writeBoolean(c.enabled);
        LlmConfigBuf.write(b, c.conversation);
        b.writeBoolean(c.sttEnabled); b.writeUtf(c.sttEndpoint); b.writeUtf(c.sttApiKey); b.writeUtf(c.sttModel);
        b.writeBoolean(c.ttsEnabled); b.writeUtf(c.ttsEndpoint); b.writeUtf(c.ttsApiKey); b.writeUtf(c.ttsVoiceId);
        b.writeUtf(c.ttsModel); b.writeUtf(c.ttsVoicesFemale); b.writeUtf(c.ttsVoicesMale);
        b.writeDouble(c.talkRange); b.writeDouble(c.overhearRange);
        b.writeBoolean(c.spontaneousNeedsPlayer);
        b.writeVarInt(c.maxTtsChars); b.writeVarInt(c.perPlayerCooldownMs); b.writeVarInt(c.maxCallsPerMinute);
    }

    public static VoiceConfig read(FriendlyByteBuf b) {
        VoiceConfig c = new VoiceConfig();
        c.enabled = b.readBoolean();
        // The whole conversation block is consumed before the STT fields, which follow it.
        LlmConfig conv = LlmConfigBuf.read(b);
        // All nineteen fields that LlmConfigBuf.read fills are copied across. If a field is added
        // to LlmConfigBuf, it also needs a copy line here, or the decoded voice config leaves it
        // at its default.
        c.conversation.enabled = conv.enabled; c.conversation.mode = conv.mode;
        c.conversation.provider = conv.provider; c.conversation.apiEndpoint = conv.apiEndpoint;
        c.conversation.apiKey = conv.apiKey; c.conversation.apiModel = conv.apiModel;
        c.conversation.cliPath = conv.cliPath; c.conversation.cliModel = conv.cliModel;
        c.conversation.cliExtraArgs = conv.cliExtraArgs; c.conversation.maxTokens = conv.maxTokens;
        c.conversation.temperature = conv.temperature; c.conversation.language = conv.language;
        c.conversation.timeoutMs = conv.timeoutMs; c.conversation.cadenceTicks = conv.cadenceTicks;
        c.conversation.maxCallsPerMinute = conv.maxCallsPerMinute; c.conversation.featureDialogue = conv.featureDialogue;
        c.conversation.featureDecisions = conv.featureDecisions; c.conversation.featureTraitDrift = conv.featureTraitDrift;
        c.conversation.featureBeliefs = conv.featureBeliefs;
        // The final maxCallsPerMinute is the voice-level limit. It is separate from
        // conversation.maxCallsPerMinute, which was already read inside the block.
        c.sttEnabled = b.readBoolean(); c.sttEndpoint = b.readUtf(); c.sttApiKey = b.readUtf(); c.sttModel = b.readUtf();
        c.ttsEnabled = b.readBoolean(); c.ttsEndpoint = b.readUtf(); c.ttsApiKey = b.readUtf(); c.ttsVoiceId = b.readUtf();
        c.ttsModel = b.readUtf(); c.ttsVoicesFemale = b.readUtf(); c.ttsVoicesMale = b.readUtf();
        c.talkRange = b.readDouble(); c.overhearRange = b.readDouble(); c.spontaneousNeedsPlayer = b.readBoolean();
        c.maxTtsChars = b.readVarInt(); c.perPlayerCooldownMs = b.readVarInt(); c.maxCallsPerMinute = b.readVarInt();
        return c;
    }
}
