package com.garratia.colonymind.neoforge.llm;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.decision.BehaviorPlan;
import com.garratia.colonymind.core.llm.LlmClient;
import com.garratia.colonymind.core.llm.LlmClients;
import com.garratia.colonymind.core.llm.LlmConfig;
import com.garratia.colonymind.core.llm.LlmConfigCodec;
import com.garratia.colonymind.core.llm.LlmOutcome;
import com.garratia.colonymind.core.llm.LlmReasoner;
import com.garratia.colonymind.core.llm.LlmRequest;
import com.garratia.colonymind.neoforge.ColonyMind;
import com.garratia.colonymind.neoforge.store.BrainStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

/**
 * Server-side LLM service: owns the user-editable config, the client, a small thread pool
 * for non-blocking calls, and a per-minute rate cap. Exposes one convenience entry point
 * {@link #consult} for throttled per-citizen consultations.
 */
public final class LlmService {

    private LlmService() {}

    /**
     * Replaced as a whole object, never edited in place, so readers on worker threads see either
     * the old or the new config. Callers that need one consistent view copy it to a local first.
     */
    private static volatile LlmConfig config = new LlmConfig();
    private static volatile LlmClient client = null;
    private static Path configFile;
    private static ExecutorService pool;

    /** throttle: citizen key → last server-tick a consult was submitted. */
    private static final ConcurrentHashMap<String, Long> lastConsult = new ConcurrentHashMap<>();
    private static final AtomicInteger minuteCount = new AtomicInteger();
    private static final AtomicLong minuteStart = new AtomicLong(0L);

    /**
     * Synchronized with setConfig so a load and a GUI save cannot interleave. A missing file is
     * created from the defaults. A file that fails to read or parse leaves the previous config in
     * place, and the client is still rebuilt from it.
     */
    public static synchronized void init(Path configDir) {
        configFile = configDir.resolve("colonymind-llm.json");
        try {
            if (Files.exists(configFile)) {
                config = LlmConfigCodec.fromJson(Files.readString(configFile));
            } else {
                save();
            }
        } catch (Exception e) {
            ColonyMind.LOGGER.warn("[ColonyMind] LLM config load failed: {}", e.toString());
        }
        rebuildClient();
        // Created only once, so a repeated init keeps the existing pool and any queued work.
        if (pool == null) {
            // At most two LLM calls run at once and the rest queue. Daemon threads keep pending
            // calls from holding the JVM open at shutdown.
            pool = Executors.newFixedThreadPool(2, r -> {
                Thread t = new Thread(r, "ColonyMind-LLM");
                t.setDaemon(true);
                return t;
            });
        }
        ColonyMind.LOGGER.info("[ColonyMind] LLM service ready (mode={}, usable={}).",
                config.mode, config.usable());
    }

    public static LlmConfig config() {
        return config;
    }

    /** A key-masked copy of the config, safe to send to clients. */
    public static LlmConfig maskedConfig() {
        return config.masked();
    }

    public static boolean active() {
        return client != null && config.usable();
    }

    /** Replace the config, rebuild the client, and persist. */
    public static synchronized void setConfig(LlmConfig cfg) {
        config = cfg;
        rebuildClient();
        save();
    }

    private static void rebuildClient() {
        try {
            // If the build fails, client becomes null, which makes active() false and consult a
            // no-op until a later config builds a client.
            client = LlmClients.from(config);
        } catch (Exception e) {
            client = null;
            ColonyMind.LOGGER.warn("[ColonyMind] LLM client build failed: {}", e.toString());
        }
    }

    private static void save() {
        // Before init there is no file path, so changes stay in memory only.
        if (configFile == null) return;
        try {
            Files.writeString(configFile, LlmConfigCodec.toJson(config));
        } catch (Exception e) {
            ColonyMind.LOGGER.warn("[ColonyMind] LLM config save failed: {}", e.toString());
        }
    }

    /**
     * Consult the LLM for one citizen about a {@code situation}, throttled by the configured
     * cadence and call-rate cap. Asynchronous; the parsed {@link LlmOutcome} is applied back
     * on the server thread. Does nothing when the LLM is not active.
     *
     * @param server  server (for re-entering the server thread)
     * @param brain   the citizen's brain (owned by BrainStore)
     * @param name    colonist name
     * @param situation  short description of the salient event
     * @param now     current server tick
     * @param key     brain key, used for the throttle
     * @param speechSink consumer for the citizen's utterance (may be null) — invoked on the server thread
     */
    public static void consult(MinecraftServer server, CitizenBrain brain, String name,
                               String situation, long now, String key,
                               Consumer<String> speechSink) {
        // pool is also null before init, so consult is safe to call early.
        if (!active() || pool == null) return;
        // Treat "nothing to ask" as a no-op so the rate budget is not burned.
        if (!config.featureDialogue && !config.featureBeliefs
                && !config.featureDecisions && !config.featureTraitDrift) {
            return;
        }
        // cadence throttle
        Long last = lastConsult.get(key);
        // Example: cadenceTicks 200, last 1000, now 1150 gives a gap of 150, which is under 200,
        // so the call is skipped.
        if (last != null && now - last < config.cadenceTicks) return;
        // per-minute rate cap
        if (!rateAllow()) return;
        lastConsult.put(key, now);

        // Taken as a snapshot so the request, the call and the apply all use one client and
        // config, even if setConfig runs meanwhile.
        final LlmClient c = client;
        final LlmConfig cfg = config;
        final LlmRequest req = LlmReasoner.buildRequest(brain, name, situation, now, cfg);
        pool.submit(() -> {
            try {
                String text = c.complete(req);
                final LlmOutcome outcome = LlmReasoner.parse(text);
                // The brain is changed only on the server thread. Worker threads only build the
                // request text and parse the reply.
                server.execute(() -> {
                    BehaviorPlan plan = new BehaviorPlan();
                    // Uses the overworld time at the moment of applying, not the submit tick now.
                    LlmReasoner.apply(brain, plan, outcome, server.overworld().getGameTime(), cfg);
                    BrainStore.get(server).setDirty();
                    if (plan.hasUtterance() && speechSink != null) {
                        speechSink.accept(plan.utterance);
                    }
                });
            } catch (Exception e) {
                // The cadence slot is already spent, so a failed call is not retried before the
                // next cadence.
                ColonyMind.LOGGER.debug("[ColonyMind] LLM consult failed for {}: {}", name, e.toString());
            }
        });
    }

    /**
     * Connectivity test: builds a client from {@code cfg} and runs one tiny request.
     * Blocking — call from a worker thread.
     *
     * @return the model's reply text
     */
    public static String test(LlmConfig cfg) throws Exception {
        LlmClient c = LlmClients.from(cfg);
        if (c == null) throw new IllegalStateException("LLM not configured/usable");
        LlmRequest req = new LlmRequest("You are a test probe. Reply with exactly: ok",
                "Say ok.");
        // Only the model matching the mode is sent. maxTokens stays small because the probe
        // expects a single word.
        req.model = cfg.mode == LlmConfig.Mode.API ? cfg.apiModel : cfg.cliModel;
        req.maxTokens = 16;
        req.timeoutMs = cfg.timeoutMs;
        return c.complete(req);
    }

    /** Async wrapper around {@link #test} that reports back on the server thread. */
    public static void testAsync(MinecraftServer server, LlmConfig cfg,
                                 Consumer<String> ok, Consumer<String> err) {
        if (pool == null) {
            err.accept("LLM service not initialised");
            return;
        }
        pool.submit(() -> {
            try {
                String r = test(cfg);
                server.execute(() -> ok.accept(r));
            } catch (Exception e) {
                // Some exceptions have no message, so the type name is reported instead of null.
                server.execute(() -> err.accept(
                        e.getMessage() == null ? e.toString() : e.getMessage()));
            }
        });
    }

    /**
     * This is a fixed window, not a sliding one. The counter restarts once more than 60 s have
     * passed since the window start. Refused calls still count. With maxCallsPerMinute 10, the
     * 11th call in a window returns false.
     */
    private static boolean rateAllow() {
        long nowMs = System.currentTimeMillis();
        long start = minuteStart.get();
        if (nowMs - start > 60_000L) {
            minuteStart.set(nowMs);
            minuteCount.set(0);
        }
        return minuteCount.incrementAndGet() <= config.maxCallsPerMinute;
    }
}
