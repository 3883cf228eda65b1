// Stand-in for Minecraft (net.minecraft.client), written for ColonyMind's host; not the real API.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;

/**
 * The GUI font (an AWT sans-serif font in GUI pixels). Text may carry § formatting codes: §0-§f colours,
 * §l bold, §o italic, §n underline, §m strikethrough, §r reset; they take no width.
 */
public class Font {
    public final int lineHeight = 9;
    final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
    private static final int[] COLOURS = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00,
            0xAAAAAA, 0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};

    /** A piece of text in one style. */
    record Run(String text, int rgb, int awtStyle, boolean underline, boolean strike) {}

    public int width(String text) {
        int w = 0;
        for (Run r : runs(text, 0)) w += width(r);
        return w;
    }

    int width(Run r) {
        return (int) Math.ceil(awt.deriveFont(r.awtStyle).getStringBounds(r.text, FRC).getWidth());
    }

    /** Splits text at its § codes into runs, starting in the given colour. */
    static List<Run> runs(String text, int rgb) {
        List<Run> out = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        int colour = rgb, style = 0;
        boolean underline = false, strike = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '§' || i + 1 == text.length()) {
                sb.append(c);
                continue;
            }
            if (sb.length() > 0) out.add(new Run(sb.toString(), colour, style, underline, strike));
            sb.setLength(0);
            char code = Character.toLowerCase(text.charAt(++i));
            int idx = "0123456789abcdef".indexOf(code);
            if (idx >= 0 || code == 'r') {
                colour = idx >= 0 ? COLOURS[idx] : rgb;
                style = 0;
                underline = strike = false;
            } else if (code == 'l') style |= java.awt.Font.BOLD;
            else if (code == 'o') style |= java.awt.Font.ITALIC;
            else if (code == 'n') underline = true;
            else if (code == 'm') strike = true;
        }
        if (sb.length() > 0) out.add(new Run(sb.toString(), colour, style, underline, strike));
        return out;
    }
}
