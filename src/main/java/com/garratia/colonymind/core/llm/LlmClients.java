package com.garratia.colonymind.core.llm;

public final class LlmClients {
    private LlmClients() {}

    /** Returns a client for the configured backend, or null if the brain should stay disabled. */
    public static LlmClient from(LlmConfig cfg) {
        // Null keeps the brain off: no config, master switch off, mode OFF, or a missing key,
        // model or path.
        if (cfg == null || !cfg.usable()) return null;
        switch (cfg.mode) {
            case API:
                // Only OPENAI selects the OpenAI client; any other provider gets the Anthropic
                // one. CLI mode ignores provider.
                if (cfg.provider == LlmConfig.Provider.OPENAI) {
                    return new OpenAiApiClient(cfg.apiEndpoint, cfg.apiKey, cfg.timeoutMs);
                }
                return new AnthropicApiClient(cfg.apiEndpoint, cfg.apiKey, cfg.timeoutMs);
            case CLI:
                return new ClaudeCliClient(cfg.cliPath, cfg.cliModel, cfg.cliExtraArgs);
            default:
                return null;
        }
    }
}
