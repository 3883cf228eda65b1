package com.garratia.colonymind.neoforge.voice;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.conversation.ConversationEngine;
import com.garratia.colonymind.core.conversation.ConversationReply;
import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.llm.LlmClient;
import com.garratia.colonymind.core.llm.LlmClients;
import com.garratia.colonymind.core.llm.LlmRequest;
import com.garratia.colonymind.core.voice.SttClient;
import com.garratia.colonymind.core.voice.TtsClient;
import com.garratia.colonymind.core.voice.VoiceCatalog;
import com.garratia.colonymind.core.voice.VoiceConfig;
import com.garratia.colonymind.core.voice.VoiceConfigCodec;
import com.garratia.colonymind.neoforge.ColonyMind;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

/**
 * Persisted voice config (core {@link VoiceConfig}, stored as {@code colonymind-voice.json} in the
 * config dir) plus the async worker pool shared with {@link ColonyMindVoicechatPlugin}. Network
 * work runs on the pool; results are hopped back via {@code server.execute(...)} before brains
 * are mutated.
 */
public final class VoiceService {

    private VoiceService() {
    }

    /**
     * volatile so the SVC and pool threads see a replaced config without locking.
     */
    private static volatile VoiceConfig config = new VoiceConfig();
    private static Path file;
    /**
     * Two daemon workers shared by speech-to-text, speech synthesis, conversation and voice
     * listing; null until init runs.
     */
    private static ExecutorService pool;

    // Global rate limit for conversation calls (fixed 1-minute window).
    private static final AtomicInteger minuteCount = new AtomicInteger();
    /**
     * Starting at 0 makes the first call open a fresh window.
     */
    private static final AtomicLong minuteStart = new AtomicLong(0);
    // Per-player last-talk timestamps for the conversation cooldown.
    private static final ConcurrentHashMap<String, Long> lastTalkMs = new ConcurrentHashMap<>();

    public static synchronized void init(Path configDir) {
        file = configDir.resolve("colonymind-voice.json");
        try {
            // A missing file is written with defaults. A read or parse failure keeps the current
            // config and only logs.
            if (Files.exists(file)) {
                config = VoiceConfigCodec.fromJson(Files.readString(file));
            } else {
                save();
            }
        } catch (Exception e) {
            ColonyMind.LOGGER.warn("[ColonyMind] voice config load failed: {}", e.toString());
        }
        // Created once; calling init again reloads the config but reuses the pool.
        if (pool == null) {
            pool = Executors.newFixedThreadPool(2, r -> {
                Thread t = new Thread(r, "ColonyMind-Voice");
                t.setDaemon(true);
                return t;
            });
        }
        ColonyMind.LOGGER.info("[ColonyMind] voice service ready (enabled={}, conv={}, stt={}, tts={}).",
                config.enabled, config.conversationUsable(), config.sttUsable(), config.ttsUsable());
    }

    /** Raw config (server-side use only — it holds secrets). */
    public static VoiceConfig config() {
        return config;
    }

    /** Secrets-free copy of the config. */
    public static VoiceConfig maskedConfig() {
        return config.masked();
    }

    public static synchronized void setConfig(VoiceConfig c) {
        config = c;
        save();
    }

    /** Is the text conversation channel usable. */
    public static boolean conversationActive() {
        return config.conversationUsable();
    }

    private static void save() {
        // Does nothing before init has set the file path.
        if (file == null) {
            return;
        }
        try {
            Files.writeString(file, VoiceConfigCodec.toJson(config));
        } catch (Exception e) {
            ColonyMind.LOGGER.warn("[ColonyMind] voice config save failed: {}", e.toString());
        }
    }

    // ---- Conversation ---------------------------------------------------------------------------

    /**
     * One conversational exchange: the LLM round-trip runs on the pool, and the brain update plus
     * {@code onReply} run on the server thread. {@code onReply} receives the reply text, or null when
     * the conversation is unavailable, on cooldown, rate-limited, or an error occurred.
     */
    public static void converse(MinecraftServer server, CitizenBrain brain, String citizenName, String playerName,
            String playerId, String message, String situation, double playerTrust, long now, Consumer<String> onReply) {
        // Each early exit calls onReply right away on the caller's thread, so the caller gets a
        // null callback instead of none.
        if (!config.conversationUsable() || pool == null) {
            onReply.accept(null);
            return;
        }
        long nowMs = System.currentTimeMillis();
        Long last = lastTalkMs.get(playerId);
        // Cooldown is checked before the rate limit, so a player still cooling down uses none of
        // the shared quota. With a 5,000 ms cooldown, a second message 3 s after the first gets
        // null.
        if (last != null && nowMs - last < config.perPlayerCooldownMs) {
            onReply.accept(null);
            return;
        }
        if (!rateAllow()) {
            onReply.accept(null);
            return;
        }
        // Stamped before the client is built, so a missing client still starts this player's
        // cooldown.
        lastTalkMs.put(playerId, nowMs);
        LlmClient client = LlmClients.from(config.conversation);
        if (client == null) {
            onReply.accept(null);
            return;
        }
        // Read now so the reply language matches the request even if the config changes during the
        // call.
        Lang lang = config.conversation.language;
        LlmRequest req = ConversationEngine.buildRequest(brain, citizenName, playerName, message, situation,
                now, config.conversation, playerTrust);
        pool.submit(() -> {
            try {
                String text = client.complete(req);
                ConversationReply reply = ConversationEngine.parse(text);
                server.execute(() -> {
                    // Game time is read again here because the round trip may span many ticks.
                    ConversationEngine.apply(brain, reply, playerName, playerId, server.overworld().getGameTime(), playerTrust);
                    onReply.accept(reply.reply(lang.fr()));
                });
            } catch (Exception e) {
                ColonyMind.LOGGER.debug("[ColonyMind] converse failed: {}", e.toString());
                server.execute(() -> onReply.accept(null));
            }
        });
    }

    // ---- Voice — called OFF the game thread by the SVC plugin -----------------------------------

    /** Transcribe WAV audio to text (blocking — call from the voice worker). */
    public static String transcribe(byte[] wav, String langHint) throws Exception {
        return new SttClient(config.sttEndpoint, config.sttApiKey, config.sttModel).transcribe(wav, langHint);
    }

    /** Synthesize text to PCM for SVC playback (blocking — call from the voice worker). */
    public static short[] synthesize(String text, Lang lang) throws Exception {
        return synthesize(text, lang, config.ttsVoiceId);
    }

    /** Synthesize text with an explicit voice id, falling back to the configured one (blocking). */
    public static short[] synthesize(String text, Lang lang, String voiceId) throws Exception {
        // With maxTtsChars 300, a 450-char reply is cut to its first 300 chars.
        String clipped = text.length() > config.maxTtsChars ? text.substring(0, config.maxTtsChars) : text;
        String vid = (voiceId == null || voiceId.isBlank()) ? config.ttsVoiceId : voiceId;
        return new TtsClient(config.ttsEndpoint, config.ttsApiKey, vid, config.ttsModel).synthesize(clipped, lang);
    }

    /** Async ElevenLabs voice listing. */
    public static void listVoicesAsync(MinecraftServer server, Consumer<List<VoiceCatalog.Voice>> ok, Consumer<String> err) {
        if (pool == null || config.ttsApiKey == null || config.ttsApiKey.isBlank()) {
            err.accept("no TTS key set");
            return;
        }
        pool.submit(() -> {
            try {
                List<VoiceCatalog.Voice> v = VoiceCatalog.fetchElevenLabs(config.ttsEndpoint, config.ttsApiKey);
                server.execute(() -> ok.accept(v));
            } catch (Exception e) {
                server.execute(() -> err.accept(e.getMessage() == null ? e.toString() : e.getMessage()));
            }
        });
    }

    /** The shared async executor — used by the Voicechat plugin too. */
    public static ExecutorService pool() {
        return pool;
    }

    /** Shared fixed 1-minute quota for conversation calls. */
    private static boolean rateAllow() {
        long nowMs = System.currentTimeMillis();
        if (nowMs - minuteStart.get() > 60_000L) {
            minuteStart.set(nowMs);
            minuteCount.set(0);
        }
        // Denied calls also raise the counter. With maxCallsPerMinute 20, the 21st and later calls
        // in a window return false until the window resets.
        return minuteCount.incrementAndGet() <= config.maxCallsPerMinute;
    }
}
