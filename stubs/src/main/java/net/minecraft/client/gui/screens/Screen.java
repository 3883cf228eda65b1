// Stand-in for Minecraft (net.minecraft.client), written for ColonyMind's host; not the real API.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/** A full-window page with widgets; clicks go to the widget under the mouse, keys and typing to the focused one. */
public class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** The screen's widgets, in the order they were added (later ones on top). */
    public List<AbstractWidget> widgets() {
        return widgets;
    }

    /** Opened by Minecraft.setScreen: sizes the screen, builds its widgets, then posts ScreenEvent.Init.Post. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::addRenderableWidget));
    }

    /** Adds the screen's widgets. */
    protected void init() {}

    public void rebuildWidgets() {
        widgets.clear();
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** Called once per client tick while open. */
    public void tick() {}

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : new ArrayList<>(widgets)) if (w.visible) w.render(g, mouseX, mouseY, partialTick);
    }

    /** Dims the world behind the screen. */
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xA0101010);
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    /** Focuses the topmost widget under the mouse (unfocusing the rest) and clicks it. */
    public boolean mouseClicked(double mx, double my, int button) {
        AbstractWidget hit = null;
        for (AbstractWidget w : widgets) if (w.isMouseOver(mx, my)) hit = w;
        if (hit == null) return false;
        setFocused(hit);
        hit.onClick(mx, my);
        return true;
    }

    public void setFocused(AbstractWidget focus) {
        for (AbstractWidget w : widgets) w.setFocused(w == focus);
    }

    /** Escape closes the screen; other keys go to the focused widget. */
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (key == InputConstants.KEY_ESCAPE) {
            onClose();
            return true;
        }
        for (AbstractWidget w : widgets) if (w.isFocused()) return w.keyPressed(key, scanCode, modifiers);
        return false;
    }

    public boolean charTyped(char c, int modifiers) {
        for (AbstractWidget w : widgets) if (w.isFocused()) return w.charTyped(c, modifiers);
        return false;
    }
}
