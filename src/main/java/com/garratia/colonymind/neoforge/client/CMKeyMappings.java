/*
 * Declares one rebindable key, K by default and active only in game, under the ColonyMind controls
 * category. It is registered when the key-mapping registration event fires, and ClientEvents polls
 * it each client tick.
 */
package com.garratia.colonymind.neoforge.client;

import com.garratia.colonymind.neoforge.ColonyMind;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/** Rebindable keys. */
public final class CMKeyMappings {

    /** Default K: open the intelligence panel for the citizen under the crosshair. */
    public static final KeyMapping OPEN_INTELLIGENCE = new KeyMapping(
            "key.colonymind.open_intelligence",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_K,
            "key.categories.colonymind");

    private CMKeyMappings() {}

    /**
     * Registration makes the key appear in the controls menu under key.categories.colonymind so
     * players can rebind it. The log line records that this event ran.
     */
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_INTELLIGENCE);
        ColonyMind.LOGGER.info("[ColonyMind] key mapping registered (K = Intelligence panel).");
    }
}
