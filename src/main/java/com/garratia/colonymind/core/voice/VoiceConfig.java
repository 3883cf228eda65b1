package com.garratia.colonymind.core.voice;

import com.garratia.colonymind.core.llm.LlmConfig;

import java.util.ArrayList;
import java.util.List;

/** All voice/conversation settings in one place. Independent of the personality-LLM toggles in LlmConfig. */
public final class VoiceConfig {

    // Master switch — when OFF, nothing in the voice pipeline is usable.
    public boolean enabled = false;

    // Conversation reasoning engine. A full LlmConfig so it supports both API and local CLI modes.
    public final LlmConfig conversation;

    // STT (player-only)
    public boolean sttEnabled = false;
    public String sttEndpoint = "https://api.mistral.ai/v1/audio/transcriptions";
    public String sttApiKey = ""; // empty by default
    public String sttModel = "voxtral-mini-latest";

    // TTS via ElevenLabs. Off by default.
    public boolean ttsEnabled = false;
    public String ttsEndpoint = "https://api.elevenlabs.io/v1/text-to-speech";
    public String ttsApiKey = "";
    public String ttsVoiceId = "21m00Tcm4TlvDq8ikWAM"; // ElevenLabs default premade voice
    public String ttsModel = "eleven_multilingual_v2";

    // Optional voice pools by the speaker's gender. Comma-separated ElevenLabs voice_ids; blank pool
    // falls back to ttsVoiceId. Chosen per speaker by a stable seed.
    public String ttsVoicesFemale = "";
    public String ttsVoicesMale = "";

    // Proximity (blocks).
    public double talkRange = 6.0;
    public double overhearRange = 10.0;

    // true = only initiate when a player is within talkRange.
    public boolean spontaneousNeedsPlayer = true;

    public int maxTtsChars = 240;            // cap synthesized line length (cost + voice)

    public int perPlayerCooldownMs = 1500;
    public int maxCallsPerMinute = 12;       // global voice-pipeline API budget

    public VoiceConfig() {
        // conversation is final. copy() therefore writes into the fresh instance's own LlmConfig
        // instead of replacing it.
        conversation = defaultConversation();
    }

    private static LlmConfig defaultConversation() {
        LlmConfig c = new LlmConfig();
        c.enabled = true;                 // sub-gated by the master enabled flag anyway
        c.mode = LlmConfig.Mode.API;      // CLI still selectable
        c.maxTokens = 300;                // one in-world spoken line
        c.temperature = 0.85;
        return c;
    }

    /** Pick a configured ElevenLabs voice from the pool for the speaker's gender; the same seed always gives the same voice. Blank pool → {@code ttsVoiceId}. */
    public String voiceFor(boolean female, long seed) {
        String csv = female ? ttsVoicesFemale : ttsVoicesMale;
        if (csv == null || csv.isBlank()) return ttsVoiceId;
        List<String> ids = new ArrayList<>();
        // Blank entries are dropped, so " a, ,b " yields [a, b]. An all-blank list falls back
        // below.
        for (String s : csv.split(",")) { s = s.trim(); if (!s.isEmpty()) ids.add(s); }
        if (ids.isEmpty()) return ttsVoiceId;
        // Mixes the seed so that nearby seeds spread across the pool. Seed 0 always maps to the
        // first id.
        long h = seed * 0x9E3779B97F4A7C15L;
        h ^= (h >>> 31);
        // floorMod keeps the index in range when h is negative.
        return ids.get(Math.floorMod(h, ids.size()));
    }

    public boolean sttUsable() {
        // Each part needs the master switch, its own toggle and a non-blank key.
        return enabled && sttEnabled && sttApiKey != null && !sttApiKey.isBlank();
    }

    public boolean ttsUsable() {
        return enabled && ttsEnabled && ttsApiKey != null && !ttsApiKey.isBlank();
    }

    public boolean conversationUsable() {
        return enabled && conversation.usable();
    }

    /** Copy safe to expose to a client: otherwise identical, but keys are masked to the last 4 chars. */
    public VoiceConfig masked() {
        // Works on a copy, so the live keys are left unchanged.
        VoiceConfig c = copy();
        c.sttApiKey = mask(c.sttApiKey);
        c.ttsApiKey = mask(c.ttsApiKey);
        // This is the copy's own LlmConfig, filled in by copy(), so the original conversation key
        // is left unchanged.
        c.conversation.apiKey = mask(c.conversation.apiKey);
        return c;
    }

    private static String mask(String k) {
        if (k == null || k.isEmpty()) return "";
        // "abcdef12" gives "****ef12". Keys of four chars or fewer give "****" alone.
        return k.length() > 4 ? "****" + k.substring(k.length() - 4) : "****";
    }

    /** Deep-enough copy for the masked() snapshot. */
    public VoiceConfig copy() {
        VoiceConfig c = new VoiceConfig();
        c.enabled = enabled;
        // Every LlmConfig field is listed by hand. A new field needs a line here and in both
        // toJson and fromJson of VoiceConfigCodec, or it is lost.
        c.conversation.enabled = conversation.enabled;
        c.conversation.mode = conversation.mode;
        c.conversation.provider = conversation.provider;
        c.conversation.apiEndpoint = conversation.apiEndpoint;
        c.conversation.apiKey = conversation.apiKey;
        c.conversation.apiModel = conversation.apiModel;
        c.conversation.cliPath = conversation.cliPath;
        c.conversation.cliModel = conversation.cliModel;
        c.conversation.cliExtraArgs = conversation.cliExtraArgs;
        c.conversation.maxTokens = conversation.maxTokens;
        c.conversation.temperature = conversation.temperature;
        c.conversation.timeoutMs = conversation.timeoutMs;
        c.conversation.cadenceTicks = conversation.cadenceTicks;
        c.conversation.maxCallsPerMinute = conversation.maxCallsPerMinute;
        c.conversation.featureDialogue = conversation.featureDialogue;
        c.conversation.featureDecisions = conversation.featureDecisions;
        c.conversation.featureTraitDrift = conversation.featureTraitDrift;
        c.conversation.featureBeliefs = conversation.featureBeliefs;
        c.conversation.language = conversation.language;
        c.sttEnabled = sttEnabled;
        c.sttEndpoint = sttEndpoint;
        c.sttApiKey = sttApiKey;
        c.sttModel = sttModel;
        c.ttsEnabled = ttsEnabled;
        c.ttsEndpoint = ttsEndpoint;
        c.ttsApiKey = ttsApiKey;
        c.ttsVoiceId = ttsVoiceId;
        c.ttsModel = ttsModel;
        c.ttsVoicesFemale = ttsVoicesFemale;
        c.ttsVoicesMale = ttsVoicesMale;
        c.talkRange = talkRange;
        c.overhearRange = overhearRange;
        c.spontaneousNeedsPlayer = spontaneousNeedsPlayer;
        c.maxTtsChars = maxTtsChars;
        c.perPlayerCooldownMs = perPlayerCooldownMs;
        c.maxCallsPerMinute = maxCallsPerMinute;
        return c;
    }
}
