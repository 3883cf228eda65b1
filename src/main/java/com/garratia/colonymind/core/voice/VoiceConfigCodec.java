/*
 * Converts VoiceConfig, including its nested conversation LlmConfig, to and from a flat JSON
 * object. toJson writes one key per field and prefixes conversation fields with "conv_". fromJson
 * reads the same keys back on top of a freshly built VoiceConfig, so any absent or mistyped value
 * keeps the constructor default. Each of the str, bool and num readers takes a fallback, which
 * lets partial files load. The keys written by toJson must match the ones fromJson reads, or a
 * field silently reverts to its default.
 */
package com.garratia.colonymind.core.voice;

import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.llm.LlmConfig;
import com.garratia.colonymind.core.util.Json;

import java.util.Map;

/** Tolerant JSON codec for VoiceConfig (reuses core.util.Json). Unknown keys ignored, missing keys keep defaults. */
public final class VoiceConfigCodec {
    private VoiceConfigCodec() {
    }

    public static String toJson(VoiceConfig c) {
        StringBuilder b = new StringBuilder("{\n");
        kv(b, "enabled", c.enabled);
        LlmConfig m = c.conversation;
        kv(b, "conv_enabled", m.enabled);
        // Enums are stored by constant name and read back through mode, provider and
        // Lang.fromName.
        kv(b, "conv_mode", m.mode.name());
        kv(b, "conv_provider", m.provider.name());
        kv(b, "conv_apiEndpoint", m.apiEndpoint);
        kv(b, "conv_apiKey", m.apiKey);
        kv(b, "conv_apiModel", m.apiModel);
        kv(b, "conv_cliPath", m.cliPath);
        kv(b, "conv_cliModel", m.cliModel);
        kv(b, "conv_cliExtraArgs", m.cliExtraArgs);
        // Integer fields go through the double overload, so 300 is written as 300.0; num reads it
        // back as a double and fromJson casts it to int.
        kv(b, "conv_maxTokens", m.maxTokens);
        kv(b, "conv_temperature", m.temperature);
        kv(b, "conv_timeoutMs", m.timeoutMs);
        kv(b, "conv_cadenceTicks", m.cadenceTicks);
        kv(b, "conv_maxCallsPerMinute", m.maxCallsPerMinute);
        kv(b, "conv_featureDialogue", m.featureDialogue);
        kv(b, "conv_featureDecisions", m.featureDecisions);
        kv(b, "conv_featureTraitDrift", m.featureTraitDrift);
        kv(b, "conv_featureBeliefs", m.featureBeliefs);
        kv(b, "conv_language", m.language.name());
        kv(b, "sttEnabled", c.sttEnabled);
        kv(b, "sttEndpoint", c.sttEndpoint);
        kv(b, "sttApiKey", c.sttApiKey);
        kv(b, "sttModel", c.sttModel);
        kv(b, "ttsEnabled", c.ttsEnabled);
        kv(b, "ttsEndpoint", c.ttsEndpoint);
        kv(b, "ttsApiKey", c.ttsApiKey);
        kv(b, "ttsVoiceId", c.ttsVoiceId);
        kv(b, "ttsModel", c.ttsModel);
        kv(b, "ttsVoicesFemale", c.ttsVoicesFemale);
        kv(b, "ttsVoicesMale", c.ttsVoicesMale);
        kv(b, "talkRange", c.talkRange);
        kv(b, "overhearRange", c.overhearRange);
        kv(b, "spontaneousNeedsPlayer", c.spontaneousNeedsPlayer);
        kv(b, "maxTtsChars", c.maxTtsChars);
        kv(b, "perPlayerCooldownMs", c.perPlayerCooldownMs);
        kv(b, "maxCallsPerMinute", c.maxCallsPerMinute);
        // Every kv line ends with a comma, so this fixed last entry closes the object as valid
        // JSON; fromJson never reads it.
        b.append("  \"_\": true\n}");
        return b.toString();
    }

    /**
     * Never throws on bad input: text that fails to parse, or whose root is not an object, returns
     * a default VoiceConfig.
     */
    public static VoiceConfig fromJson(String json) {
        VoiceConfig c = new VoiceConfig();
        Object r;
        try {
            r = Json.parse(json);
        } catch (Exception e) {
            return c;
        }
        if (!(r instanceof Map)) return c;
        c.enabled = bool(r, "enabled", c.enabled);

        LlmConfig m = c.conversation;
        m.enabled = bool(r, "conv_enabled", m.enabled);
        // Each field is read with its current default as the fallback, so a missing key changes
        // nothing.
        m.mode = mode(str(r, "conv_mode", m.mode.name()));
        m.provider = provider(str(r, "conv_provider", m.provider.name()));
        m.apiEndpoint = str(r, "conv_apiEndpoint", m.apiEndpoint);
        m.apiKey = str(r, "conv_apiKey", m.apiKey);
        m.apiModel = str(r, "conv_apiModel", m.apiModel);
        m.cliPath = str(r, "conv_cliPath", m.cliPath);
        m.cliModel = str(r, "conv_cliModel", m.cliModel);
        m.cliExtraArgs = str(r, "conv_cliExtraArgs", m.cliExtraArgs);
        // The (int) cast drops any fraction (1500.7 becomes 1500) and clamps values beyond the int
        // range to Integer.MIN_VALUE or MAX_VALUE.
        m.maxTokens = (int) num(r, "conv_maxTokens", m.maxTokens);
        m.temperature = num(r, "conv_temperature", m.temperature);
        m.timeoutMs = (int) num(r, "conv_timeoutMs", m.timeoutMs);
        m.cadenceTicks = (int) num(r, "conv_cadenceTicks", m.cadenceTicks);
        m.maxCallsPerMinute = (int) num(r, "conv_maxCallsPerMinute", m.maxCallsPerMinute);
        m.featureDialogue = bool(r, "conv_featureDialogue", m.featureDialogue);
        m.featureDecisions = bool(r, "conv_featureDecisions", m.featureDecisions);
        m.featureTraitDrift = bool(r, "conv_featureTraitDrift", m.featureTraitDrift);
        m.featureBeliefs = bool(r, "conv_featureBeliefs", m.featureBeliefs);
        m.language = Lang.fromName(str(r, "conv_language", m.language.name()));

        c.sttEnabled = bool(r, "sttEnabled", c.sttEnabled);
        c.sttEndpoint = str(r, "sttEndpoint", c.sttEndpoint);
        c.sttApiKey = str(r, "sttApiKey", c.sttApiKey);
        c.sttModel = str(r, "sttModel", c.sttModel);
        c.ttsEnabled = bool(r, "ttsEnabled", c.ttsEnabled);
        c.ttsEndpoint = str(r, "ttsEndpoint", c.ttsEndpoint);
        c.ttsApiKey = str(r, "ttsApiKey", c.ttsApiKey);
        c.ttsVoiceId = str(r, "ttsVoiceId", c.ttsVoiceId);
        c.ttsModel = str(r, "ttsModel", c.ttsModel);
        c.ttsVoicesFemale = str(r, "ttsVoicesFemale", c.ttsVoicesFemale);
        c.ttsVoicesMale = str(r, "ttsVoicesMale", c.ttsVoicesMale);
        c.talkRange = num(r, "talkRange", c.talkRange);
        c.overhearRange = num(r, "overhearRange", c.overhearRange);
        c.spontaneousNeedsPlayer = bool(r, "spontaneousNeedsPlayer", c.spontaneousNeedsPlayer);
        c.maxTtsChars = (int) num(r, "maxTtsChars", c.maxTtsChars);
        c.perPlayerCooldownMs = (int) num(r, "perPlayerCooldownMs", c.perPlayerCooldownMs);
        c.maxCallsPerMinute = (int) num(r, "maxCallsPerMinute", c.maxCallsPerMinute);
        return c;
    }

    private static void kv(StringBuilder b, String k, String v) {
        b.append("  ").append(Json.str(k)).append(": ").append(Json.str(v)).append(",\n");
    }

    private static void kv(StringBuilder b, String k, boolean v) {
        b.append("  ").append(Json.str(k)).append(": ").append(v).append(",\n");
    }

    private static void kv(StringBuilder b, String k, double v) {
        b.append("  ").append(Json.str(k)).append(": ").append(v).append(",\n");
    }

    /**
     * Any non-null value is accepted and turned into text, so a number stored under a string key
     * becomes its string form.
     */
    private static String str(Object r, String k, String d) {
        Object v = Json.dig(r, k);
        return v == null ? d : String.valueOf(v);
    }

    /**
     * Only a real JSON boolean counts; the string "true" keeps the default.
     */
    private static boolean bool(Object r, String k, boolean d) {
        Object v = Json.dig(r, k);
        return v instanceof Boolean ? (Boolean) v : d;
    }

    /**
     * Only a value parsed as Double is used; anything else, such as a quoted number, keeps the
     * default.
     */
    private static double num(Object r, String k, double d) {
        Object v = Json.dig(r, k);
        return v instanceof Double ? (Double) v : d;
    }

    /**
     * valueOf is case-sensitive, so a name that does not exactly match a constant falls back to
     * API.
     */
    private static LlmConfig.Mode mode(String s) {
        try {
            return LlmConfig.Mode.valueOf(s);
        } catch (Exception e) {
            return LlmConfig.Mode.API;
        }
    }

    /**
     * Unrecognised provider names fall back to ANTHROPIC.
     */
    private static LlmConfig.Provider provider(String s) {
        try {
            return LlmConfig.Provider.valueOf(s);
        } catch (Exception e) {
            return LlmConfig.Provider.ANTHROPIC;
        }
    }
}
