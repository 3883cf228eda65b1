/*
 * Client-side handlers for the intelligence key and the pause menu. Each tick with no screen open,
 * queued presses of the intelligence key are drained. Each press ray-picks the living citizen
 * under the crosshair within CMConfig.sightRadius and opens its intelligence window, or shows an
 * action-bar message when none is hit. When the pause screen is built, two buttons are added at
 * its top-left. Each asks the server for the LLM or voice config and opens the matching screen at
 * once; the reply later reaches that screen through ClientLlmState or ClientVoiceState.
 */
package com.garratia.colonymind.neoforge.client;

import com.garratia.colonymind.neoforge.CMConfig;
import com.garratia.colonymind.neoforge.client.gui.LlmConfigScreen;
import com.garratia.colonymind.neoforge.client.gui.VoiceConfigScreen;
import com.garratia.colonymind.neoforge.client.gui.WindowCitizenIntelligence;
import com.garratia.colonymind.neoforge.net.RequestLlmConfigPayload;
import com.garratia.colonymind.neoforge.net.RequestVoiceConfigPayload;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** NeoForge-bus listeners that live on the client. */
public class ClientEvents {

    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing happens while any screen is open, so the key has no effect inside menus.
        if (mc.player == null || mc.level == null || mc.screen != null) return;

        // consumeClick returns true once per queued press, and each press picks again.
        while (CMKeyMappings.OPEN_INTELLIGENCE.consumeClick()) {
            Entity target = pickCitizen(mc, CMConfig.sightRadius);
            if (target instanceof EntityCitizen citizen) {
                openFor(citizen);
            } else {
                // The true flag shows the message on the action bar instead of in chat.
                mc.player.displayClientMessage(Component.translatable("colonymind.msg.no_citizen"), true);
            }
        }
    }

    /**
     * Add LLM + Voice buttons to the pause menu. Each requests the current config from the server and opens its page.
     */
    @SubscribeEvent
    public void onPauseScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof PauseScreen)) return;
        Screen screen = event.getScreen();
        // The buttons are stacked 24 pixels apart: LLM at (4, 4) and Voice at (4, 28), each 100 by
        // 20.
        int x = 4;
        int y = 4;
        event.addListener(Button.builder(Component.translatable("colonymind.gui.llm.button"), b -> {
            // The request goes out before the screen opens. The screen first shows the cached
            // config and is refreshed when the server reply arrives through ClientLlmState.accept.
            PacketDistributor.sendToServer(new RequestLlmConfigPayload());
            // The pause screen is passed as parent, so closing the config screen returns to it.
            Minecraft.getInstance().setScreen(new LlmConfigScreen(screen));
        }).bounds(x, y, 100, 20).build());

        event.addListener(Button.builder(Component.translatable("colonymind.gui.voice.button"), b -> {
            PacketDistributor.sendToServer(new RequestVoiceConfigPayload());
            Minecraft.getInstance().setScreen(new VoiceConfigScreen(screen));
        }).bounds(x, y + 24, 100, 20).build());
    }

    private static void openFor(EntityCitizen citizen) {
        WindowCitizenIntelligence.openFrom(citizen.getCitizenDataView());
    }

    /** The citizen the player is looking at within range, or null. */
    private static Entity pickCitizen(Minecraft mc, double range) {
        LocalPlayer player = mc.player;
        if (player == null) return null;
        Vec3 eye = player.getEyePosition(1.0f);
        Vec3 look = player.getViewVector(1.0f);
        Vec3 end = eye.add(look.scale(range));
        // The search box is the player's box stretched along the look vector by range and grown by
        // 1 on every side.
        AABB box = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.0);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                player, eye, end, box, e -> e instanceof EntityCitizen && e.isAlive(), range * range);
        return hit == null ? null : hit.getEntity();
    }
}
