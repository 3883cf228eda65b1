package com.garratia.colonymind.core.llm;

import com.garratia.colonymind.core.i18n.Lang;

/**
 * All LLM-brain settings. OFF by default (deterministic). Two backends:
 *  - API: either Anthropic's native Messages API or an OpenAI-compatible
 *    chat-completions provider via a base-URL + model, with an API key.
 *  - CLI: the local Claude Code CLI ({@code claude -p … --output-format json --model sonnet}),
 *    which needs no API key.
 */
public final class LlmConfig {

    public enum Mode { OFF, API, CLI }

    /** Which wire API the API backend speaks. */
    public enum Provider { ANTHROPIC, OPENAI }

    /**
     * Both this and a non-OFF mode are needed before any backend is built.
     */
    public boolean   enabled   = false;
    public Mode      mode      = Mode.OFF;
    /** Language the inhabitant *speaks* in. */
    public Lang      language  = Lang.EN;

    // --- API mode ---
    public Provider  provider     = Provider.ANTHROPIC;
    /**
     * A blank value makes AnthropicApiClient fall back to this same URL.
     */
    public String    apiEndpoint  = "https://api.anthropic.com/v1/messages"; // Anthropic Messages API
    public String    apiKey       = "";
    /**
     * Required in API mode: usable() is false when this or apiKey is blank.
     */
    public String    apiModel     = "claude-sonnet-5";

    // --- CLI mode (local `claude` CLI, no key) ---
    public String    cliPath      = "claude";     // `claude` on PATH, or an absolute executable path
    /**
     * Full ids are reduced to these aliases by ClaudeCliClient.normalizeModel.
     */
    public String    cliModel     = "sonnet";     // alias (opus|sonnet|haiku) or full model id
    public String    cliExtraArgs = "";           // optional extra CLI args, space-separated (advanced)

    // --- Shared generation knobs ---
    public int       maxTokens    = 400;
    public double    temperature  = 0.8;
    public int       timeoutMs    = 20000;

    // --- Economy / safety ---
    public int       cadenceTicks      = 1200;
    public int       maxCallsPerMinute = 20;     // global rate cap

    // --- Per-feature toggles ---
    public boolean   featureDialogue     = true;
    public boolean   featureDecisions    = true;
    public boolean   featureTraitDrift   = true;
    public boolean   featureBeliefs      = true;

    /** True iff the configured backend has the credentials/params it needs and the master switch is on. */
    public boolean usable() {
        if (!enabled || mode == Mode.OFF) return false;
        if (mode == Mode.API) return apiKey != null && !apiKey.isBlank() && apiModel != null && !apiModel.isBlank();
        // Any mode reaching here is CLI, which needs only an executable path.
        return cliPath != null && !cliPath.isBlank();
    }

    /** Returns a copy whose apiKey is masked for safe display in the GUI/logs. */
    public LlmConfig masked() {
        LlmConfig c = copy();
        // Keeps the last four characters, e.g. "abcdefgh1234" becomes "****1234"; keys of 1 to 4
        // characters become "****" so none of them shows; null and empty stay as they are.
        if (c.apiKey != null && c.apiKey.length() > 4) c.apiKey = "****" + c.apiKey.substring(c.apiKey.length() - 4);
        else if (c.apiKey != null && !c.apiKey.isEmpty()) c.apiKey = "****";
        return c;
    }

    /**
     * Field-by-field copy: a new field must be added here and to LlmConfigCodec in both
     * directions, or masked() and saving drop it.
     */
    public LlmConfig copy() {
        LlmConfig c = new LlmConfig();
        c.enabled = enabled; c.mode = mode; c.provider = provider; c.language = language;
        c.apiEndpoint = apiEndpoint; c.apiKey = apiKey; c.apiModel = apiModel;
        c.cliPath = cliPath; c.cliModel = cliModel; c.cliExtraArgs = cliExtraArgs;
        c.maxTokens = maxTokens; c.temperature = temperature; c.timeoutMs = timeoutMs;
        c.cadenceTicks = cadenceTicks; c.maxCallsPerMinute = maxCallsPerMinute;
        c.featureDialogue = featureDialogue; c.featureDecisions = featureDecisions;
        c.featureTraitDrift = featureTraitDrift; c.featureBeliefs = featureBeliefs;
        return c;
    }
}
