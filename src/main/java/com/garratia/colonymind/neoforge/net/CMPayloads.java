/*
 * Registers every ColonyMind payload with its codec and handler, and holds those handlers. There
 * are three exchanges that follow the same request-then-sync shape: the brain snapshot, the LLM
 * config, and the voice config plus voice list. Config updates go from client to server and are
 * answered with a fresh masked sync. Each handler defers its work with ctx.enqueueWork so that it
 * runs on the game thread rather than the network thread. Server handlers use permission level 2
 * to gate config edits and the voice listing, and they restore the stored API keys when the GUI
 * sends back a blank or masked one.
 */
package com.garratia.colonymind.neoforge.net;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.llm.LlmConfig;
import com.garratia.colonymind.core.voice.VoiceCatalog;
import com.garratia.colonymind.core.voice.VoiceConfig;
import com.garratia.colonymind.neoforge.ColonyMind;
import com.garratia.colonymind.neoforge.bridge.CitizenBridge;
import com.garratia.colonymind.neoforge.client.ClientBrainCache;
import com.garratia.colonymind.neoforge.client.ClientLlmState;
import com.garratia.colonymind.neoforge.client.ClientVoiceState;
import com.garratia.colonymind.neoforge.llm.LlmService;
import com.garratia.colonymind.neoforge.store.BrainStore;
import com.garratia.colonymind.neoforge.voice.VoiceService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Single registration point for all ColonyMind network payloads. */
public final class CMPayloads {
    private CMPayloads() {}

    /**
     * Handlers of playToServer entries run on the server when a client sends that payload, and
     * handlers of playToClient entries run on the client; each TYPE and CODEC pair must match what
     * the sending side uses.
     */
    public static void register(PayloadRegistrar registrar) {
        registrar.playToServer(
                RequestBrainPayload.TYPE,
                RequestBrainPayload.CODEC,
                CMPayloads::onRequest
        );
        registrar.playToClient(
                BrainSyncPayload.TYPE,
                BrainSyncPayload.CODEC,
                CMPayloads::onSync
        );
        registrar.playToServer(
                RequestLlmConfigPayload.TYPE,
                RequestLlmConfigPayload.CODEC,
                CMPayloads::onRequestConfig
        );
        registrar.playToClient(
                LlmConfigSyncPayload.TYPE,
                LlmConfigSyncPayload.CODEC,
                CMPayloads::onSyncConfig
        );
        registrar.playToServer(
                UpdateLlmConfigPayload.TYPE,
                UpdateLlmConfigPayload.CODEC,
                CMPayloads::onUpdateConfig
        );
        registrar.playToServer(
                RequestVoiceConfigPayload.TYPE,
                RequestVoiceConfigPayload.CODEC,
                CMPayloads::onRequestVoice
        );
        registrar.playToClient(
                VoiceConfigSyncPayload.TYPE,
                VoiceConfigSyncPayload.CODEC,
                CMPayloads::onSyncVoice
        );
        registrar.playToServer(
                UpdateVoiceConfigPayload.TYPE,
                UpdateVoiceConfigPayload.CODEC,
                CMPayloads::onUpdateVoice
        );
        registrar.playToServer(
                RequestVoicesPayload.TYPE,
                RequestVoicesPayload.CODEC,
                CMPayloads::onRequestVoices
        );
        registrar.playToClient(
                VoicesSyncPayload.TYPE,
                VoicesSyncPayload.CODEC,
                CMPayloads::onSyncVoices
        );
        ColonyMind.LOGGER.info("[ColonyMind] payloads registered.");
    }

    private static void onRequestVoice(RequestVoiceConfigPayload msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer p) {
                // Any player may read the masked voice config; only the isOp flag differs between
                // players.
                PacketDistributor.sendToPlayer(p,
                        new VoiceConfigSyncPayload(VoiceService.maskedConfig(), p.hasPermissions(2)));
            }
        });
    }

    private static void onSyncVoice(VoiceConfigSyncPayload msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientVoiceState.accept(msg.config(), msg.isOp()));
    }

    private static void onUpdateVoice(UpdateVoiceConfigPayload msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer p)) return;
            // A non-op gets the unchanged masked config with isOp false instead of silence, so its
            // client state is refreshed and the rejected edit is discarded.
            if (!p.hasPermissions(2)) {
                PacketDistributor.sendToPlayer(p,
                        new VoiceConfigSyncPayload(VoiceService.maskedConfig(), false));
                return;
            }
            // The incoming config object is patched in place and then handed to VoiceService as
            // the new config.
            VoiceConfig in = msg.config();
            VoiceConfig cur = VoiceService.config();
            // preserve real API keys if the GUI echoed back the mask
            if (masked(in.conversation.apiKey)) in.conversation.apiKey = cur.conversation.apiKey;
            // Each key is checked on its own; for example, a newly typed conversation key is
            // stored while an echoed "****" STT key keeps the stored STT key.
            if (masked(in.sttApiKey)) in.sttApiKey = cur.sttApiKey;
            if (masked(in.ttsApiKey)) in.ttsApiKey = cur.ttsApiKey;
            VoiceService.setConfig(in);
            PacketDistributor.sendToPlayer(p,
                    new VoiceConfigSyncPayload(VoiceService.maskedConfig(), true));
        });
    }

    private static void onRequestVoices(RequestVoicesPayload msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Listing voices is op-only, and a non-op gets no reply at all, unlike the update
            // handlers.
            if (!(ctx.player() instanceof ServerPlayer p) || !p.hasPermissions(2)) return;
            VoiceService.listVoicesAsync(p.server, voices -> {
                List<String[]> flat = new ArrayList<>();
                for (VoiceCatalog.Voice v : voices) {
                    // Each voice is flattened to four strings in the order id, name, gender,
                    // language.
                    flat.add(new String[]{v.id, v.name, v.gender, v.language});
                }
                PacketDistributor.sendToPlayer(p, new VoicesSyncPayload(flat));
            }, err -> PacketDistributor.sendToPlayer(p, new VoicesSyncPayload(new ArrayList<>())));
        });
    }

    private static void onSyncVoices(VoicesSyncPayload msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientVoiceState.acceptVoices(msg.voices()));
    }

    private static boolean masked(String k) {
        // Null and empty count as masked too, so a blank key from the GUI keeps the stored key
        // instead of clearing it.
        return k == null || k.isEmpty() || k.startsWith("****");
    }

    private static void onRequestConfig(RequestLlmConfigPayload msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sender) {
                // Permission level 2 decides the op flag the client receives.
                boolean isOp = sender.hasPermissions(2);
                PacketDistributor.sendToPlayer(sender,
                        new LlmConfigSyncPayload(LlmService.maskedConfig(), isOp));
            }
        });
    }

    private static void onSyncConfig(LlmConfigSyncPayload msg, IPayloadContext ctx) {
        // Runs on the client and stores the masked config and op flag for the GUI.
        ctx.enqueueWork(() -> ClientLlmState.accept(msg.config(), msg.isOp()));
    }

    /** server-side: handle a GUI config save. OP-only; always reply with a fresh masked copy. */
    private static void onUpdateConfig(UpdateLlmConfigPayload msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sender)) return;
            if (!sender.hasPermissions(2)) {
                // not an OP — send back the unchanged masked view so the GUI knows
                PacketDistributor.sendToPlayer(sender,
                        new LlmConfigSyncPayload(LlmService.maskedConfig(), false));
                return;
            }
            LlmConfig incoming = msg.config();
            // keep the existing real key if the GUI echoed back the mask unchanged
            if (incoming.apiKey == null || incoming.apiKey.isEmpty()
                    || incoming.apiKey.startsWith("****")) {
                // The stored key is read here, before setConfig replaces the config.
                incoming.apiKey = LlmService.config().apiKey;
            }
            // setConfig rebuilds the LLM client and writes the config file.
            LlmService.setConfig(incoming);
            // The reply is built after setConfig, so the masked view reflects what was just
            // stored.
            PacketDistributor.sendToPlayer(sender,
                    new LlmConfigSyncPayload(LlmService.maskedConfig(), true));
        });
    }

    /** server-side: look up the citizen's brain (or build a fresh, unstored one) and reply. */
    private static void onRequest(RequestBrainPayload msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sender)) return;
            BrainStore store = BrainStore.get(sender.server);
            String key = CitizenBridge.brainKey(msg.colonyId(), msg.citizenId());
            // peek is used for the lookup, and the fallback brain built from the requested style
            // is only used for this reply; this handler never adds it to the store.
            CitizenBrain b = store.peek(key);
            if (b == null) {
                b = CitizenBrain.create(key, msg.style());
            }
            // The sender's level game time is passed to fromBrain as the current tick for recall.
            final long now = sender.serverLevel().getGameTime();

            // The language code sent by the client selects the Lang used for recall.
            BrainView view = BrainView.fromBrain(b, msg.name(), now,
                    Lang.fromCode(msg.lang()));
            // Only the citizen id is echoed back, and the client cache is keyed by it alone.
            BrainSyncPayload reply = new BrainSyncPayload(msg.citizenId(), view);
            PacketDistributor.sendToPlayer(sender, reply);
        });
    }

    /** client-side: paint into the GUI cache. */
    private static void onSync(BrainSyncPayload msg, IPayloadContext ctx) {
        // Runs on the client and replaces the cached view for that citizen id.
        ctx.enqueueWork(() -> ClientBrainCache.put(msg.citizenId(), msg.view()));
    }
}
