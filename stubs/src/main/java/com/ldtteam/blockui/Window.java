// Stand-in for BlockUI (com.ldtteam.blockui), written for ColonyMind's host; not the real API.
package com.ldtteam.blockui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * A window built from an XML layout; opened, it is shown by a {@link Screen} that centres it, draws it on
 * a parchment panel, passes it clicks and calls {@link #onUpdate()} every client tick.
 */
public class Window extends View {
    private final ResourceLocation layout;

    public Window(ResourceLocation layout) {
        this.layout = layout;
        parse(Loader.load(layout));
    }

    /** Makes this window the client's current screen. */
    public void open() {
        Minecraft.getInstance().setScreen(new WindowScreen());
    }

    /** Called every client tick while the window is open. */
    public void onUpdate() {}

    private final class WindowScreen extends Screen {
        WindowScreen() {
            super(Component.literal(layout.toString()));
        }

        @Override
        protected void init() {
            setPosition((this.width - Window.this.width) / 2, (this.height - Window.this.height) / 2);
        }

        @Override
        public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            renderBackground(g, mouseX, mouseY, partialTick);
            g.fill(x - 2, y - 2, x + Window.this.width + 2, y + Window.this.height + 2, 0xFF5A3E1B);
            g.fill(x, y, x + Window.this.width, y + Window.this.height, 0xFFE8DCC0);
            draw(g, 0, 0);
        }

        @Override
        public boolean mouseClicked(double mx, double my, int button) {
            return click((int) mx, (int) my);
        }

        @Override
        public void tick() {
            onUpdate();
        }
    }
}
