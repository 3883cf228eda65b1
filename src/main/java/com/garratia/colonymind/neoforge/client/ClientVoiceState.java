/*
 * Mirrors the server's voice config, operator flag and voice list on the client, starting from
 * defaults. Config and voice list arrive separately, each through its own accept method. Each one
 * is forwarded to a VoiceConfigScreen if one is showing.
 */
package com.garratia.colonymind.neoforge.client;

import com.garratia.colonymind.core.voice.VoiceConfig;
import com.garratia.colonymind.neoforge.client.gui.VoiceConfigScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/** Client-side mirror of the server's Voice Engine config. */
public final class ClientVoiceState {

    private static volatile VoiceConfig config = new VoiceConfig();
    private static volatile boolean isOp = false;
    /** Voice list last received from the server. */
    private static volatile List<String[]> voices = new ArrayList<>();

    private ClientVoiceState() {}

    public static void accept(VoiceConfig cfg, boolean op) {
        config = cfg;
        isOp = op;
        // Only a VoiceConfigScreen that is the current screen is told. Otherwise the values are
        // just stored.
        if (Minecraft.getInstance().screen instanceof VoiceConfigScreen s) s.onConfigSynced(cfg, op);
    }

    public static void acceptVoices(List<String[]> v) {
        // The list is stored as given, and each entry's array layout is set by the sender.
        voices = v;
        if (Minecraft.getInstance().screen instanceof VoiceConfigScreen s) s.onVoicesSynced(v);
    }

    public static VoiceConfig config() {
        return config;
    }

    public static boolean isOp() {
        return isOp;
    }

    public static List<String[]> voices() {
        return voices;
    }
}
