/*
 * Serializes LlmConfig to a pretty-printed JSON object and reads it back, falling back field by
 * field to LlmConfig defaults. toJson writes one key per line through the kv overloads. fromJson
 * starts from a fresh default LlmConfig and overwrites each field only when the parsed value has
 * the expected JSON type. A missing or mistyped entry therefore keeps its default, and unparsable
 * or non-object input returns an all-default config.
 */
package com.garratia.colonymind.core.llm;

import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.util.Json;

import java.util.Map;

/**
 * Converts {@link LlmConfig} to and from a small JSON document. The API key is written in
 * plaintext; {@link LlmConfig#masked()} must be used anywhere it is displayed or logged.
 */
public final class LlmConfigCodec {

    private LlmConfigCodec() {}

    public static String toJson(LlmConfig c) {
        StringBuilder b = new StringBuilder("{\n");
        kv(b, "enabled", c.enabled);
        kv(b, "mode", c.mode.name());
        kv(b, "provider", c.provider.name());
        kv(b, "language", c.language.name());
        kv(b, "apiEndpoint", c.apiEndpoint);
        kv(b, "apiKey", c.apiKey);
        kv(b, "apiModel", c.apiModel);
        kv(b, "cliPath", c.cliPath);
        kv(b, "cliModel", c.cliModel);
        kv(b, "cliExtraArgs", c.cliExtraArgs);
        // There is no int overload, so int fields widen to the double kv and are written with a
        // fraction, e.g. maxTokens 400 becomes 400.0; num reads them back and the caller casts.
        kv(b, "maxTokens", c.maxTokens);
        kv(b, "temperature", c.temperature);
        kv(b, "timeoutMs", c.timeoutMs);
        kv(b, "cadenceTicks", c.cadenceTicks);
        kv(b, "maxCallsPerMinute", c.maxCallsPerMinute);
        kv(b, "featureDialogue", c.featureDialogue);
        kv(b, "featureDecisions", c.featureDecisions);
        kv(b, "featureTraitDrift", c.featureTraitDrift);
        kv(b, "featureBeliefs", c.featureBeliefs);
        // Every kv line ends with a comma, so this sentinel key gives the object a valid last
        // member; fromJson never reads it.
        b.append("  \"_\": true\n}");
        return b.toString();
    }

    public static LlmConfig fromJson(String json) {
        LlmConfig c = new LlmConfig();
        Object root;
        // A parse failure returns defaults instead of throwing, and since enabled defaults to
        // false, a corrupt document leaves the brain disabled.
        try { root = Json.parse(json); } catch (Exception e) { return c; }
        if (!(root instanceof Map)) return c;

        c.enabled = bool(root, "enabled", c.enabled);
        // Enum names must match exactly, so "api" or "Claude" keeps the default through the catch
        // in mode or provider.
        c.mode = mode(str(root, "mode", c.mode.name()), c.mode);
        c.provider = provider(str(root, "provider", c.provider.name()), c.provider);
        c.language = Lang.fromName(str(root, "language", c.language.name()));
        c.apiEndpoint = str(root, "apiEndpoint", c.apiEndpoint);
        c.apiKey = str(root, "apiKey", c.apiKey);
        c.apiModel = str(root, "apiModel", c.apiModel);
        c.cliPath = str(root, "cliPath", c.cliPath);
        c.cliModel = str(root, "cliModel", c.cliModel);
        c.cliExtraArgs = str(root, "cliExtraArgs", c.cliExtraArgs);
        // The cast truncates toward zero, so 20000.9 becomes 20000, and values beyond int range
        // saturate at Integer.MAX_VALUE or MIN_VALUE.
        c.maxTokens = (int) num(root, "maxTokens", c.maxTokens);
        c.temperature = num(root, "temperature", c.temperature);
        c.timeoutMs = (int) num(root, "timeoutMs", c.timeoutMs);
        c.cadenceTicks = (int) num(root, "cadenceTicks", c.cadenceTicks);
        c.maxCallsPerMinute = (int) num(root, "maxCallsPerMinute", c.maxCallsPerMinute);
        c.featureDialogue = bool(root, "featureDialogue", c.featureDialogue);
        c.featureDecisions = bool(root, "featureDecisions", c.featureDecisions);
        c.featureTraitDrift = bool(root, "featureTraitDrift", c.featureTraitDrift);
        c.featureBeliefs = bool(root, "featureBeliefs", c.featureBeliefs);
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

    private static String str(Object root, String k, String def) {
        // Any non-null value is stringified, so a boolean true here reads back as the text "true".
        Object v = Json.dig(root, k); return v == null ? def : String.valueOf(v);
    }
    private static boolean bool(Object root, String k, boolean def) {
        // A quoted "true" is a String, not a Boolean, so it keeps the default.
        Object v = Json.dig(root, k); return (v instanceof Boolean) ? (Boolean) v : def;
    }
    private static double num(Object root, String k, double def) {
        // Only a Double counts as a number; any other type, including a quoted "400", keeps the
        // default.
        Object v = Json.dig(root, k); return (v instanceof Double) ? (Double) v : def;
    }
    private static LlmConfig.Mode mode(String s, LlmConfig.Mode def) {
        // valueOf throws on null as well as on unknown names, so both fall back to def.
        try { return LlmConfig.Mode.valueOf(s); } catch (Exception e) { return def; }
    }
    private static LlmConfig.Provider provider(String s, LlmConfig.Provider def) {
        try { return LlmConfig.Provider.valueOf(s); } catch (Exception e) { return def; }
    }
}
