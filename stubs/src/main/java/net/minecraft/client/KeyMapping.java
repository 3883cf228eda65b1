// Stand-in for Minecraft (net.minecraft.client), written for ColonyMind's host; not the real API.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.client.settings.KeyConflictContext;

/** A rebindable key: each press while its context is active counts one click until consumed. */
public class KeyMapping {
    /** Every registered mapping. */
    public static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final KeyConflictContext context;
    private final int key;
    private int clicks;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.context = context;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** A key went down: every registered mapping bound to it and active now counts a click. */
    public static void click(int key) {
        for (KeyMapping m : ALL) if (m.key == key && m.context.isActive()) m.clicks++;
    }
}
