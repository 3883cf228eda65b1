/*
 * Hooks a mod into the server lifecycle and exposes its controls as one chat command. When a
 * server starts, the LLM and voice services load from the game's config directory. The command
 * tree then routes each subcommand to a static helper that reads the brain store, edits a service
 * config, or runs a self-contained demo. Config edits all follow the same steps: take
 * config().copy(), change fields, and pass the result to setConfig. Every message goes through
 * reply, including the later ones from the asynchronous LLM test and conversation callbacks.
 */
package com.garratia.colonymind.neoforge.event;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.decision.BehaviorPlan;
import com.garratia.colonymind.core.decision.DecisionEngine;
import com.garratia.colonymind.core.gossip.GossipReport;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.llm.LlmConfig;
import com.garratia.colonymind.core.perception.Percept;
import com.garratia.colonymind.core.perception.PerceptType;
import com.garratia.colonymind.core.rag.RecalledFact;
import com.garratia.colonymind.core.util.Rng;
import com.garratia.colonymind.core.voice.VoiceConfig;
import com.garratia.colonymind.neoforge.bridge.CitizenBridge;
import com.garratia.colonymind.neoforge.llm.LlmService;
import com.garratia.colonymind.neoforge.store.BrainStore;
import com.garratia.colonymind.neoforge.voice.VoiceService;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

/** Server-side hooks: config init, in-game commands, and the live AI demo. */
public class ServerSetup {

    /**
     * Runs each time a server starts, so both services read their settings from the game's config
     * directory.
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LlmService.init(FMLPaths.CONFIGDIR.get());
        VoiceService.init(FMLPaths.CONFIGDIR.get());
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The whole tree requires permission level 2. Argument nodes are nested, so "dump" and
        // "talk" need both a colony and a citizen integer. "talk" takes a greedy string, so its
        // message can contain spaces but must come last. "demo" without a style runs as
        // "fortress".
        event.getDispatcher().register(Commands.literal("colonymind")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.literal("info").executes(ctx -> {
                            BrainStore store = BrainStore.get(ctx.getSource().getServer());
                            // The LLM mode is shown only when LlmService.active() is true;
                            // otherwise the line just says off.
                            reply(ctx.getSource(), "§bColonyMind§r: " + store.size() + " colonist minds tracked. "
                                    + "LLM: " + (LlmService.active() ? "§aON§r (" + LlmService.config().mode + ")" : "§7off§r"));
                            return 1;
                        }))
                        .then(Commands.literal("dump")
                                .then(Commands.argument("colony", IntegerArgumentType.integer())
                                        .then(Commands.argument("citizen", IntegerArgumentType.integer())
                                                .executes(ctx -> dump(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "colony"),
                                                        IntegerArgumentType.getInteger(ctx, "citizen"))))))
                        .then(Commands.literal("demo")
                                .executes(ctx -> demo(ctx.getSource(), "fortress"))
                                .then(Commands.argument("style", StringArgumentType.word())
                                        .executes(ctx -> demo(ctx.getSource(), StringArgumentType.getString(ctx, "style")))))
                        .then(Commands.literal("talk")
                                .then(Commands.argument("colony", IntegerArgumentType.integer())
                                        .then(Commands.argument("citizen", IntegerArgumentType.integer())
                                                .then(Commands.argument("message", StringArgumentType.greedyString())
                                                        .executes(ctx -> talk(ctx.getSource(),
                                                                IntegerArgumentType.getInteger(ctx, "colony"),
                                                                IntegerArgumentType.getInteger(ctx, "citizen"),
                                                                StringArgumentType.getString(ctx, "message")))))))
                        .then(Commands.literal("llm")
                                .then(Commands.literal("status").executes(ctx -> {
                                    LlmConfig c = LlmService.maskedConfig();
                                    // The model shown depends on the mode: cliModel when the mode
                                    // is CLI, apiModel for any other mode.
                                    reply(ctx.getSource(), "§bLLM§r mode=" + c.mode + " provider=" + c.provider
                                            + " model=" + (c.mode == LlmConfig.Mode.CLI ? c.cliModel : c.apiModel)
                                            + " key=" + c.apiKey + " usable=" + LlmService.active());
                                    return 1;
                                }))
                                .then(Commands.literal("on").executes(ctx -> { toggle(ctx.getSource(), true); return 1; }))
                                .then(Commands.literal("off").executes(ctx -> { toggle(ctx.getSource(), false); return 1; }))
                                .then(Commands.literal("lang").then(Commands.argument("code", StringArgumentType.word())
                                        .executes(ctx -> setLang(ctx.getSource(), StringArgumentType.getString(ctx, "code")))))
                                .then(Commands.literal("test").executes(ctx -> {
                                    CommandSourceStack src = ctx.getSource();
                                    reply(src, "§7Testing LLM connection...");
                                    // The test runs asynchronously, so the command returns 1
                                    // before any result exists. One of the two callbacks later
                                    // replies to the captured source, and a success text is
                                    // shortened by trim to at most 120 characters.
                                    LlmService.testAsync(src.getServer(), LlmService.config(),
                                            ok -> reply(src, "§aLLM OK§r: " + trim(ok)),
                                            err -> reply(src, "§cLLM error§r: " + err));
                                    return 1;
                                })))
                        .then(Commands.literal("voice")
                                .then(Commands.literal("status").executes(ctx -> voiceStatus(ctx.getSource())))
                                .then(Commands.literal("on").executes(ctx -> voiceToggle(ctx.getSource(), true)))
                                .then(Commands.literal("off").executes(ctx -> voiceToggle(ctx.getSource(), false)))
                                .then(Commands.literal("set")
                                        .then(Commands.argument("field", StringArgumentType.word())
                                                .then(Commands.argument("value", StringArgumentType.greedyString())
                                                        .executes(ctx -> voiceSet(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "field"),
                                                                StringArgumentType.getString(ctx, "value"))))))));
    }

    // ---- /colonymind voice ... ----

    private static int voiceStatus(CommandSourceStack src) {
        // Reports the overall enabled flag and, separately, whether the conversation,
        // speech-to-text and text-to-speech parts are each usable.
        VoiceConfig c = VoiceService.maskedConfig();
        reply(src, "§bVoice§r enabled=" + c.enabled
                + " | conv=" + (c.conversationUsable() ? "§aok" : "§7off") + "§r (model=" + c.conversation.apiModel + ")"
                + " | stt=" + (c.sttUsable() ? "§aok" : "§7off") + "§r (" + c.sttModel + ")"
                + " | tts=" + (c.ttsUsable() ? "§aok" : "§7off") + "§r (voice=" + c.ttsVoiceId + ")");
        // This list names the field keys that voiceSet's switch accepts, so the two must be kept
        // in step.
        reply(src, "§7fields: enable, conv.key, conv.model, conv.mode(api|cli), conv.provider,"
                + " conv.cli, stt.key, stt.model, stt.endpoint, tts.key, tts.voice, tts.model, tts.endpoint");
        return 1;
    }

    private static int voiceToggle(CommandSourceStack src, boolean on) {
        // The flag is set on a copy that is then handed to setConfig. The usability values in the
        // reply are read from that same edited copy.
        VoiceConfig c = VoiceService.config().copy();
        c.enabled = on;
        VoiceService.setConfig(c);
        reply(src, "§bVoice§r " + (on ? "§aenabled" : "§7disabled") + "§r (conv=" + c.conversationUsable()
                + ", stt=" + c.sttUsable() + ", tts=" + c.ttsUsable() + ")");
        return 1;
    }

    private static int voiceSet(CommandSourceStack src, String field, String value) {
        VoiceConfig c = VoiceService.config().copy();
        // Only the field name is lowercased; the value is stored exactly as typed. "conv.model"
        // writes both the API and the CLI model. For "conv.mode", only "cli" (any case) selects
        // CLI, and every other value selects API. For "conv.provider", only "openai" selects
        // OPENAI, so a value such as "gemini" silently becomes ANTHROPIC. Setting an stt or tts
        // key also switches that part on.
        switch (field.toLowerCase()) {
            case "conv.key" -> c.conversation.apiKey = value;
            case "conv.model" -> { c.conversation.apiModel = value; c.conversation.cliModel = value; }
            case "conv.mode" -> c.conversation.mode = value.equalsIgnoreCase("cli") ? LlmConfig.Mode.CLI : LlmConfig.Mode.API;
            case "conv.provider" -> c.conversation.provider = value.equalsIgnoreCase("openai") ? LlmConfig.Provider.OPENAI : LlmConfig.Provider.ANTHROPIC;
            case "conv.cli" -> c.conversation.cliPath = value;
            case "stt.key" -> { c.sttApiKey = value; c.sttEnabled = true; }
            case "stt.model" -> c.sttModel = value;
            case "stt.endpoint" -> c.sttEndpoint = value;
            case "tts.key" -> { c.ttsApiKey = value; c.ttsEnabled = true; }
            case "tts.voice" -> c.ttsVoiceId = value;
            case "tts.model" -> c.ttsModel = value;
            case "tts.endpoint" -> c.ttsEndpoint = value;
            // Returns 0 before setConfig runs, so an unknown field leaves the active config
            // unchanged.
            default -> { reply(src, "§cUnknown field: " + field); return 0; }
        }
        VoiceService.setConfig(c);
        reply(src, "§bVoice§r set §e" + field + "§r ✓");
        return 1;
    }

    // ---- /colonymind talk <colony> <citizen> <message...> ----
    private static int talk(CommandSourceStack src, int colonyId, int citizenId, String message) {
        // Fails with 0 when no brain is recorded under the key or when the conversation service is
        // not active. Otherwise it echoes the player's line and returns 1 straight away, and the
        // citizen's reply arrives later through the callback.
        MinecraftServer server = src.getServer();
        BrainStore store = BrainStore.get(server);
        String key = CitizenBridge.brainKey(colonyId, citizenId);
        CitizenBrain brain = store.peek(key);
        if (brain == null) {
            reply(src, "§7No mind recorded for " + key + " yet (has the colonist ticked?).");
            return 0;
        }
        if (!VoiceService.conversationActive()) {
            reply(src, "§7Conversation LLM not configured. Set it in ESC → ColonyMind Voice (or config/colonymind-voice.json).");
            return 0;
        }
        // When the command comes from the console or a non-player entity, the name falls back to
        // "Someone" and the ID to "console".
        String playerName = src.getEntity() instanceof Player pl ? pl.getGameProfile().getName() : "Someone";
        String playerId = src.getEntity() instanceof Player pl ? pl.getStringUUID() : "console";
        long now = server.overworld().getGameTime();
        // No real citizen name is looked up; the name shown is built from the numeric ID, e.g.
        // citizen 7 is "Colonist #7".
        String citizenName = "Colonist #" + citizenId;

        reply(src, "§7You → " + citizenName + ": §f" + message);
        VoiceService.converse(server, brain, citizenName, playerName, playerId, message, "In the colony.",
                0.3, now, line -> {
                    // The store is marked dirty before the reply is checked, so changes the
                    // conversation made to the brain are saved even when no line comes back. A
                    // null or empty line is reported as an LLM error or limit.
                    store.setDirty();
                    if (line != null && !line.isEmpty()) reply(src, "§b" + citizenName + "§r: " + line);
                    else reply(src, "§c(" + citizenName + " says nothing — LLM error/limit)");
                });
        return 1;
    }

    // ---- /colonymind llm lang <code> ----
    private static int setLang(CommandSourceStack src, String code) {
        LlmConfig c = LlmService.config().copy();
        // Any code starting with "fr" in any case, such as "FR_ca", selects French; every other
        // code, e.g. "de", falls back to English.
        c.language = code.toLowerCase().startsWith("fr") ? Lang.FR : Lang.EN;
        LlmService.setConfig(c);
        reply(src, "§bColonyMind§r content language → §e" + c.language);
        return 1;
    }

    // ---- colonymind dump <colony> <citizen> ----

    private static int dump(CommandSourceStack src, int colonyId, int citizenId) {
        // Unlike talk, this only reads the brain and never checks whether any LLM or voice service
        // is configured.
        BrainStore store = BrainStore.get(src.getServer());
        String key = CitizenBridge.brainKey(colonyId, citizenId);
        CitizenBrain brain = store.peek(key);
        if (brain == null) {
            reply(src, "§7No mind recorded for " + key + " yet.");
            return 0;
        }
        long now = src.getServer().overworld().getGameTime();
        reply(src, "§b=== Mind of " + key + " ===§r");
        // Originality is shown as a rounded percentage, e.g. 0.426 becomes 43%.
        reply(src, "Culture: " + brain.styleId + " | Mood: " + brain.mood.describe()
                + " | Originality: " + Math.round(brain.personality.originality * 100) + "%");
        reply(src, "§7" + brain.personality.summaryLine()
                + " | " + brain.graph.nodeCount() + " concepts, " + brain.graph.edgeCount() + " links§r");
        // Recalls with an empty query, up to 8 facts, at the current overworld game time. Facts
        // marked as hearsay get a grey tag.
        List<RecalledFact> facts = brain.recall("", now, 8);
        for (RecalledFact f : facts) {
            String tag = f.isHearsay() ? " §8[hearsay]§r" : "";
            reply(src, " • " + f.narrative + tag);
        }
        return 1;
    }

    // ---- colonymind llm on|off ----

    private static void toggle(CommandSourceStack src, boolean on) {
        // Only the enabled flag changes. "usable" is read after setConfig, so it reports the
        // service state following the change.
        LlmConfig c = LlmService.config().copy();
        c.enabled = on;
        LlmService.setConfig(c);
        reply(src, "§bLLM§r " + (on ? "§aenabled§r" : "§7disabled§r") + " (usable=" + LlmService.active() + ")");
    }

    // ---- colonymind demo [style] ----

    private static int demo(CommandSourceStack src, String style) {
        // Both demo brains are local objects and are never put into the BrainStore, so the demo
        // leaves no tracked minds behind. Both use the configured content language.
        long now = src.getServer().overworld().getGameTime();
        Lang lang = LlmService.config().language;
        CitizenBrain a = CitizenBrain.create("demo-" + style + "-a", style);
        CitizenBrain b = CitizenBrain.create("demo-" + style + "-b", style);
        a.lang = lang; b.lang = lang;

        // A colonist lives through a violent event…
        a.perceive(new Percept(PerceptType.SAW_HOSTILE, now)
                .subject("mob:zombie", NodeType.CREATURE, "a zombie", "un zombie").place("place:mine", "the deep mine").intensity(0.8));
        // Arrives one tick after the sighting and uses the same zombie and mine IDs, so both
        // percepts concern the same subject and place, this time at a higher intensity.
        a.perceive(new Percept(PerceptType.WAS_ATTACKED, now + 1)
                .subject("mob:zombie", NodeType.CREATURE, "a zombie", "un zombie").place("place:mine", "the deep mine").intensity(0.95));
        // This percept gets a single label, while the zombie above gets both an English and a
        // French one.
        a.perceive(new Percept(PerceptType.RECEIVED_GIFT, now + 2)
                .subject("person:alice", NodeType.PERSON, "Alice").intensity(0.8));
        // The tick comes at now + 3, after all three percepts, which are timestamped now, now + 1
        // and now + 2.
        a.tick(now + 3);

        reply(src, "§b=== ColonyMind live demo (culture: " + style + ") ===§r");
        reply(src, "A = §f" + a.personality.summaryLine() + "§r | mood " + a.mood.describe()
                + " | originality " + Math.round(a.personality.originality * 100) + "%");
        StringBuilder quirks = new StringBuilder();
        // Each quirk's display text is followed by a space, so the line ends with a trailing
        // space.
        a.personality.quirks.forEach(q -> quirks.append(q.display()).append(" "));
        reply(src, "  quirks: §9" + quirks);

        // …and remembers the danger.
        reply(src, "  §7memory of danger:§r");
        // Asks for at most 3 facts that match the danger query.
        for (RecalledFact f : a.recall("danger zombie attack", now + 3, 3)) reply(src, "   • " + f.narrative);

        // Autonomous decision from that experience.
        BehaviorPlan plan = DecisionEngine.decide(a, now + 3, new Rng(now));
        // Either top target can be null; the fallbacks "nothing" and "nobody" keep the reply
        // readable.
        String avoid = plan.topAvoid() != null ? plan.topAvoid().label : "nothing";
        String seek = plan.topSeek() != null ? plan.topSeek().label : "nobody";
        // Asks separately how A would respond to the same zombie ID used in the percepts, passing
        // 0.6 as the level.
        BehaviorPlan.ThreatResponse resp = DecisionEngine.threatResponse(a, "mob:zombie", 0.6);
        reply(src, "  §7decision:§r avoid §c" + avoid + "§r, seek §a" + seek + "§r, alertness "
                + Math.round(plan.alertness * 100) + "%, vs zombie → §e" + resp);

        // Social transmission: A tells B (B knows nothing yet).
        GossipReport r = a.gossipTo(b, now + 4, new Rng(now + 7));
        // "adopted" is the count of beliefs B took from this gossip; when nothing was said, the
        // headline is replaced.
        reply(src, "  §7A gossips to B:§r " + (r.happened() ? r.headline() : "(nothing to say)")
                + " — B adopted " + r.adopted + " belief(s)");
        // This flag is true when any edge in B's graph has a provenance, not only edges about the
        // zombie.
        boolean bHasHearsay = b.graph.edges().stream().anyMatch(e -> e.provenance != null);
        // B counts as knowing the zombie only if its graph now holds a node with the ID
        // "mob:zombie".
        reply(src, "  §7B now knows (2nd-hand):§r "
                + (b.graph.node("mob:zombie") != null ? "the zombie" + (bHasHearsay ? " §8[heard from A]§r" : "") : "nothing yet"));
        reply(src, "§aDemo OK — the AI pipeline runs live on this server.§r");
        return 1;
    }

    // ---- helpers ----

    private static void reply(CommandSourceStack src, String msg) {
        // The false flag keeps the message from being broadcast to other operators.
        src.sendSuccess(() -> Component.literal(msg), false);
    }

    /**
     * Returns "" for null; otherwise it strips whitespace and keeps at most 120 characters, e.g. a
     * 150-character reply becomes its first 120 characters plus "...".
     */
    private static String trim(String s) {
        if (s == null) return "";
        s = s.trim();
        return s.length() > 120 ? s.substring(0, 120) + "..." : s;
    }
}
