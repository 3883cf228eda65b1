// Stand-in for Minecraft (net.minecraft.client), written for ColonyMind's host; not the real API.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A one-line text field: typed characters go in at the cursor while it is focused and editable. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private int cursor;

    public EditBox(Font font, int x, int y, int w, int h, Component narration) {
        super(x, y, w, h, narration);
        this.font = font;
    }

    /** Also cuts the current value to the new length. */
    public void setMaxLength(int max) {
        maxLength = max;
        if (value.length() > max) setValue(value);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** Sets the text (cut to the maximum length) and puts the cursor at its end. */
    public void setValue(String v) {
        value = v.length() > maxLength ? v.substring(0, maxLength) : v;
        cursor = value.length();
    }

    public String getValue() {
        return value;
    }

    public void moveCursorToEnd(boolean extendSelection) {
        // The argument is ignored because this stub keeps no selection.
        cursor = value.length();
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Only control characters are refused here; the game's EditBox also refuses § and DEL.
        if (!editable || !isFocused() || c < ' ' || value.length() >= maxLength) return false;
        value = value.substring(0, cursor) + c + value.substring(cursor);
        cursor++;
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // This stub handles only the editing and cursor keys; the game's EditBox also takes Ctrl
        // shortcuts for copy, cut, paste and select-all.
        if (!isFocused()) return false;
        if (key == InputConstants.KEY_BACKSPACE && editable && cursor > 0) {
            value = value.substring(0, cursor - 1) + value.substring(cursor--);
        } else if (key == InputConstants.KEY_DELETE && editable && cursor < value.length()) {
            value = value.substring(0, cursor) + value.substring(cursor + 1);
        } else if (key == InputConstants.KEY_LEFT) cursor = Math.max(0, cursor - 1);
        else if (key == InputConstants.KEY_RIGHT) cursor = Math.min(value.length(), cursor + 1);
        else if (key == InputConstants.KEY_HOME) cursor = 0;
        else if (key == InputConstants.KEY_END) cursor = value.length();
        else return false;
        return true;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        // Scroll so the cursor stays inside the box.
        int start = 0;
        while (font.width(value.substring(start, cursor)) > width - 10) start++;
        String shown = value.substring(start);
        while (font.width(shown) > width - 8) shown = shown.substring(0, shown.length() - 1);
        int ty = y + (height - 8) / 2;
        int end = g.drawString(font, shown, x + 4, ty, editable ? 0xE0E0E0 : 0x707070);
        if (isFocused() && editable) {
            int cx = cursor - start >= shown.length() ? end : x + 4 + font.width(shown.substring(0, cursor - start));
            g.fill(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }
}
