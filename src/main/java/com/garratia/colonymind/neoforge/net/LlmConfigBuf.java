/*
 * Converts an LlmConfig to and from a FriendlyByteBuf as a fixed sequence of booleans, UTF
 * strings, var-ints and one double. The stream carries no field names or markers, so write and
 * read must visit the fields in exactly the same order. The config packets and VoiceConfigBuf all
 * delegate to this pair. Enum fields travel as their constant names and are parsed back leniently,
 * so an unrecognised name still yields a usable config.
 */
package com.garratia.colonymind.neoforge.net;

import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.llm.LlmConfig;

import net.minecraft.network.FriendlyByteBuf;

/** Serialization helpers shared by the LLM-config packets. */
public final class LlmConfigBuf {
    private LlmConfigBuf() {}

    /**
     * The order of these calls is the wire format. Adding, removing or reordering a field needs
     * the same change in read, or every later field is decoded from the wrong bytes.
     */
    public static void write(FriendlyByteBuf buf, LlmConfig c) {
        buf.writeBoolean(c.enabled);
        buf.writeUtf(c.mode.name());
        buf.writeUtf(c.provider.name());
        buf.writeUtf(c.language.name());
        buf.writeUtf(c.apiEndpoint);
        buf.writeUtf(c.apiKey);
        buf.writeUtf(c.apiModel);
        buf.writeUtf(c.cliPath);
        buf.writeUtf(c.cliModel);
        buf.writeUtf(c.cliExtraArgs);
        // Var-ints keep small non-negative numbers short; a negative value still round-trips but
        // takes five bytes.
        buf.writeVarInt(c.maxTokens);
        buf.writeDouble(c.temperature);
        buf.writeVarInt(c.timeoutMs);
        buf.writeVarInt(c.cadenceTicks);
        buf.writeVarInt(c.maxCallsPerMinute);
        buf.writeBoolean(c.featureDialogue);
        buf.writeBoolean(c.featureDecisions);
        buf.writeBoolean(c.featureTraitDrift);
        buf.writeBoolean(c.featureBeliefs);
    }

    public static LlmConfig read(FriendlyByteBuf buf) {
        LlmConfig c = new LlmConfig();
        c.enabled = buf.readBoolean();
        // If the enum lacks the received mode name, for example because a constant was renamed,
        // parseMode turns it into OFF instead of failing the whole packet.
        c.mode = parseMode(buf.readUtf());
        c.provider = parseProvider(buf.readUtf());
        c.language = Lang.fromName(buf.readUtf());
        c.apiEndpoint = buf.readUtf();
        c.apiKey = buf.readUtf();
        c.apiModel = buf.readUtf();
        c.cliPath = buf.readUtf();
        c.cliModel = buf.readUtf();
        c.cliExtraArgs = buf.readUtf();
        c.maxTokens = buf.readVarInt();
        c.temperature = buf.readDouble();
        c.timeoutMs = buf.readVarInt();
        c.cadenceTicks = buf.readVarInt();
        c.maxCallsPerMinute = buf.readVarInt();
        c.featureDialogue = buf.readBoolean();
        c.featureDecisions = buf.readBoolean();
        c.featureTraitDrift = buf.readBoolean();
        c.featureBeliefs = buf.readBoolean();
        return c;
    }

    /**
     * Any exception from valueOf, including an unknown name, falls back to OFF.
     */
    private static LlmConfig.Mode parseMode(String s) {
        try { return LlmConfig.Mode.valueOf(s); } catch (Exception e) { return LlmConfig.Mode.OFF; }
    }

    /**
     * An unknown provider name falls back to ANTHROPIC, so the decoded config always has a
     * provider.
     */
    private static LlmConfig.Provider parseProvider(String s) {
        try { return LlmConfig.Provider.valueOf(s); } catch (Exception e) { return LlmConfig.Provider.ANTHROPIC; }
    }
}
