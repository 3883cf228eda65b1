// Stand-in for Minecraft (net.minecraft.client), written for ColonyMind's host; not the real API.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A rectangle on a screen that is drawn and takes clicks, keys and typed characters. */
public abstract class AbstractWidget {
    protected int x, y, width, height;
    protected Component message;
    public boolean active = true;
    public boolean visible = true;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public boolean isFocused() { return focused; }
    public void setFocused(boolean focused) { this.focused = focused; }

    public boolean isMouseOver(double mx, double my) {
        return visible && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    /** The mouse went down on this widget. */
    public void onClick(double mx, double my) {}

    public boolean keyPressed(int key, int scanCode, int modifiers) {
        return false;
    }

    public boolean charTyped(char c, int modifiers) {
        return false;
    }

    public abstract void render(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    /** The button look shared by Button and CycleButton: a bevelled box with the label centred. */
    protected void renderButton(GuiGraphics g, String label, int mouseX, int mouseY) {
        boolean hot = active && isMouseOver(mouseX, mouseY);
        g.fill(x, y, x + width, y + height, hot ? 0xFFFFFFFF : 0xFF000000);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, !active ? 0xFF2C2C2C : hot ? 0xFF7C88C0 : 0xFF6F6F6F);
        g.fill(x + 1, y + height - 3, x + width - 1, y + height - 1, 0x40000000);
        g.drawCenteredString(Minecraft.getInstance().font, label, x + width / 2, y + (height - 8) / 2,
                active ? 0xFFFFFF : 0xA0A0A0);
    }
}
