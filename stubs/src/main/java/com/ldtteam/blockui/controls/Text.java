// Stand-in for BlockUI (com.ldtteam.blockui), written for ColonyMind's host; not the real API.
package com.ldtteam.blockui.controls;

import com.ldtteam.blockui.Pane;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.w3c.dom.Element;

/** A text pane: its text wrapped to its width, one line every 10 pixels, as far as its height goes. */
public class Text extends Pane {
    private Component text = Component.empty();
    private int color = 0xFF202020;

    public void setText(Component text) {
        this.text = text;
    }

    @Override
    protected void parse(Element e) {
        super.parse(e);
        text = Component.literal(e.getAttribute("label"));
        if (e.hasAttribute("color")) color = (int) Long.parseLong(e.getAttribute("color"), 16);
    }

    @Override
    public void draw(GuiGraphics g, int ox, int oy) {
        List<String> lines = wrap(text.getString());
        for (int i = 0; i < lines.size() && (i + 1) * 10 <= Math.max(height, 10); i++) {
            g.drawString(Minecraft.getInstance().font, lines.get(i), ox + x, oy + y + i * 10, color);
        }
    }

    /** Splits at spaces so each line fits the width; a line goes on with the § codes the last one set. */
    private List<String> wrap(String s) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        String codes = "";
        for (String word : s.split(" ", -1)) {
            String next = line.isEmpty() ? codes + word : line + " " + word;
            if (!line.isEmpty() && Minecraft.getInstance().font.width(next) > width) {
                lines.add(line.toString());
                codes = lastCodes(line.toString());
                next = codes + word;
            }
            line = new StringBuilder(next);
        }
        lines.add(line.toString());
        return lines;
    }

    private static String lastCodes(String s) {
        StringBuilder codes = new StringBuilder();
        for (int i = s.indexOf('§'); i >= 0 && i + 1 < s.length(); i = s.indexOf('§', i + 2)) {
            if (s.charAt(i + 1) == 'r') codes.setLength(0);
            else codes.append(s, i, i + 2);
        }
        return codes.toString();
    }
}
