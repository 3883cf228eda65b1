// Stand-in for Minecraft (net.minecraft.client), written for ColonyMind's host; not the real API.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** The chat line at the bottom of the window; Enter sends what was typed. */
public class ChatScreen extends Screen {
    protected EditBox input;
    private final String initial;

    public ChatScreen(String initial) {
        super(Component.literal("Chat"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = new EditBox(font, 2, height - 14, width - 4, 12, Component.empty());
        input.setMaxLength(256);
        input.setValue(initial);
        addRenderableWidget(input);
        setFocused(input);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (key != InputConstants.KEY_ENTER) return super.keyPressed(key, scanCode, modifiers);
        String text = input.getValue().trim();
        minecraft.setScreen(null);
        if (!text.isEmpty()) minecraft.sendChat(text);
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
