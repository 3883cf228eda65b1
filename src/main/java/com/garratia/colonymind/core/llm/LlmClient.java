package com.garratia.colonymind.core.llm;

/** A single-shot text completion backend. */
public interface LlmClient {

    /** Runs one completion. Throws on network/process/HTTP failure. */
    String complete(LlmRequest request) throws Exception;

    /** Human-readable backend label for logs/UI. */
    String describe();
}
