/*
 * Adds @-mention completion for nearby citizen names to the chat screen. Each render and each key
 * press rebuilds the suggestion list from the chat input. When the text starts with '@', it
 * collects up to six names of live citizens within 26 blocks that begin with the typed prefix. The
 * render hook draws them above the input line with the selected row highlighted. The key hook lets
 * Up and Down cycle the selection and Tab replace the input with "@name ". Both handlers share the
 * suggestion list and the selection index.
 */
package com.garratia.colonymind.neoforge.client;

import com.minecolonies.core.entity.citizen.EntityCitizen;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import org.lwjgl.glfw.GLFW;

public class ChatSuggestClient {

    /**
     * The reflective handle on ChatScreen's EditBox field is found on first use and shared by all
     * instances. It stays null if no such field is found, and then input() returns null.
     */
    private static Field inputField;

    private final List<String> suggestions = new ArrayList<>();
    /**
     * Index into suggestions. update() resets it to 0 when the list shrinks to it or below.
     */
    private int selected = 0;

    @SubscribeEvent
    public void onRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof ChatScreen screen)) return;
        update(screen);
        if (suggestions.isEmpty()) return;

        GuiGraphics g = event.getGuiGraphics();
        Minecraft mc = Minecraft.getInstance();
        int h = mc.getWindow().getGuiScaledHeight();
        int x = 4, rowH = 12;
        // With a scaled height of 240 and 3 suggestions, base is 240 - 14 - 36 = 190, so the rows
        // span 190 to 226.
        int base = h - 14 - suggestions.size() * rowH; // print just above the chat input line
        int w = 0;
        // The backdrop is as wide as the longest "@name" row.
        for (String s : suggestions) w = Math.max(w, mc.font.width("@" + s));
        g.fill(x - 2, base - 2, x + w + 4, base + suggestions.size() * rowH, 0xD0000000);
        for (int i = 0; i < suggestions.size(); i++) {
            g.drawString(mc.font, "@" + suggestions.get(i), x, base + i * rowH + 1,
                    i == selected ? 0xFFFFA0 : 0xC0C0C0);
        }
    }

    @SubscribeEvent
    public void onKey(ScreenEvent.KeyPressed.Pre event) {
        if (!(event.getScreen() instanceof ChatScreen screen)) return;
        // The list is rebuilt here too, so the key acts on the current text rather than on the
        // list drawn last frame.
        update(screen);
        if (suggestions.isEmpty()) return;
        int key = event.getKeyCode();
        EditBox input = input(screen);
        if (input == null) return;

        if (key == GLFW.GLFW_KEY_TAB) {
            // This replaces the whole input. The trailing space makes the next update() treat the
            // name as already tagged, so no suggestions remain.
            input.setValue("@" + suggestions.get(selected) + " ");
            input.moveCursorToEnd(false);
            suggestions.clear();
            // Cancelling keeps the chat screen's own Tab and arrow-key handling from also running.
            event.setCanceled(true);
        } else if (key == GLFW.GLFW_KEY_UP) {
            // Adding the size before the modulo keeps the result non-negative. From 0 with 4
            // entries, (0 - 1 + 4) % 4 = 3, which wraps to the last row.
            selected = (selected - 1 + suggestions.size()) % suggestions.size();
            event.setCanceled(true);
        } else if (key == GLFW.GLFW_KEY_DOWN) {
            selected = (selected + 1) % suggestions.size();
            event.setCanceled(true);
        }
    }

    private void update(ChatScreen screen) {
        suggestions.clear();
        EditBox input = input(screen);
        if (input == null) return;
        String v = input.getValue();
        if (v == null || !v.startsWith("@")) return;
        // This is everything after '@', lowercased: "@Bo" gives "bo".
        String partial = v.substring(1).toLowerCase();

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;

        List<String> names = new ArrayList<>();
        for (Entity e : mc.level.entitiesForRendering()) {
            if (!(e instanceof EntityCitizen)) continue;
            // This uses the squared distance, so 26 * 26 = 676 means 26 blocks.
            if (!e.isAlive() || e.distanceToSqr(mc.player) > 26 * 26) continue;
            String name = e.getName().getString();
            // Nameless entities are skipped and repeated names are kept once.
            if (!name.isEmpty() && !names.contains(name)) names.add(name);
        }
        // If the text already holds a full name plus a space, such as "@bob hi" with a citizen
        // Bob, the list stays empty.
        for (String n : names) if (partial.startsWith(n.toLowerCase() + " ")) return; // already tagged
        for (String n : names) {
            if (n.toLowerCase().startsWith(partial)) suggestions.add(n);
            // The list is capped at six entries.
            if (suggestions.size() >= 6) break;
        }
        // This keeps selected in range. When the list is empty it becomes 0, and both handlers
        // return before indexing.
        if (selected >= suggestions.size()) selected = 0;
    }

    /** Reach the vanilla chat EditBox (type-based scan, robust to obfuscated field names). */
    private static EditBox input(ChatScreen screen) {
        try {
            if (inputField == null) {
                // The first declared field whose type is assignable to EditBox is taken.
                for (Field f : ChatScreen.class.getDeclaredFields()) {
                    if (EditBox.class.isAssignableFrom(f.getType())) {
                        f.setAccessible(true);
                        inputField = f;
                        break;
                    }
                }
            }
            return inputField == null ? null : (EditBox) inputField.get(screen);
        } catch (Throwable t) {
            return null;
        }
    }
}
