package com.garratia.colonymind.neoforge;

import com.garratia.colonymind.neoforge.client.CMKeyMappings;
import com.garratia.colonymind.neoforge.client.ChatSuggestClient;
import com.garratia.colonymind.neoforge.client.ClientEvents;
import com.garratia.colonymind.neoforge.event.ChatConversation;
import com.garratia.colonymind.neoforge.event.PerceptionHandlers;
import com.garratia.colonymind.neoforge.event.ServerSetup;
import com.garratia.colonymind.neoforge.net.CMPayloads;
import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;

/**
 * ColonyMind mod entry point for NeoForge: registers the network payloads and the
 * common event handlers, plus the client-only handlers when running on the client.
 */
@Mod(ColonyMind.MODID)
public class ColonyMind {

    public static final String MODID = "colonymind";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ColonyMind(IEventBus modBus, ModContainer container) {
        // Payload registration and common event subscribers.
        modBus.addListener(this::registerPayloads);
        // Each instance's event-subscriber methods receive game-bus events on both dists.
        NeoForge.EVENT_BUS.register(new PerceptionHandlers());
        NeoForge.EVENT_BUS.register(new ServerSetup());
        NeoForge.EVENT_BUS.register(new ChatConversation());

        // Client: key bindings and client handlers (guarded so the server never loads client classes).
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Key mappings go on the mod bus, not the game bus; that is where their registration
            // event fires.
            modBus.addListener(CMKeyMappings::onRegisterKeyMappings);
            NeoForge.EVENT_BUS.register(new ClientEvents());
            NeoForge.EVENT_BUS.register(new ChatSuggestClient());
        }

        LOGGER.info("[ColonyMind] loaded (NeoForge) — realistic MineColonies AI online.");
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Payloads are registered under protocol version "1". optional() lets a peer without them
        // still connect.
        CMPayloads.register(event.registrar("1").optional());
    }
}
