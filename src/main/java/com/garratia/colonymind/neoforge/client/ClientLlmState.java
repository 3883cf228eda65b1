/*
 * Holds the last LLM config and operator flag sent by the server, starting from a default
 * LlmConfig and false. Each update is pushed into an LlmConfigScreen if one is showing.
 */
package com.garratia.colonymind.neoforge.client;

import com.garratia.colonymind.core.llm.LlmConfig;
import com.garratia.colonymind.neoforge.client.gui.LlmConfigScreen;

import net.minecraft.client.Minecraft;

/** Client-side mirror of the server's LLM config. */
public final class ClientLlmState {

    /**
     * These fields are volatile so a write on one thread is seen by reads on another without
     * locking.
     */
    private static volatile LlmConfig config = new LlmConfig();
    private static volatile boolean isOp = false;

    private ClientLlmState() {}

    public static void accept(LlmConfig cfg, boolean op) {
        // The config is stored as given. LlmConfigScreen edits a copy() of it, not this object.
        config = cfg;
        isOp = op;
        // If the config screen is open, refresh it.
        if (Minecraft.getInstance().screen instanceof LlmConfigScreen s) {
            s.onConfigSynced(cfg, op);
        }
    }

    public static LlmConfig config() {
        return config;
    }

    public static boolean isOp() {
        return isOp;
    }
}
