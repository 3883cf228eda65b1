package com.garratia.colonymind.core.llm;

/** A single reasoning request. Kept transport-agnostic: a system prompt + a user turn. */
public final class LlmRequest {
    public String system = "";
    public String user = "";
    /** Model to use for this request. */
    public String model = "";
    /**
     * These defaults apply only to requests built directly; buildRequest overwrites model, token
     * limit, temperature, timeout and jsonOnly from the config.
     */
    public int maxTokens = 400;
    public double temperature = 0.8;
    /** Per-request timeout in millis. */
    public int timeoutMs = 20000;
    /** Ask for strict-JSON output so the reasoner can map it onto the graph. */
    public boolean jsonOnly = false;

    public LlmRequest() {}
    public LlmRequest(String system, String user) { this.system = system; this.user = user; }

    /**
     * Each setter returns this so settings can be chained.
     */
    public LlmRequest model(String m) { this.model = m; return this; }
    public LlmRequest tokens(int n)   { this.maxTokens = n; return this; }
    public LlmRequest temp(double t)  { this.temperature = t; return this; }
    public LlmRequest timeout(int ms) { this.timeoutMs = ms; return this; }
    public LlmRequest json(boolean b) { this.jsonOnly = b; return this; }
}
