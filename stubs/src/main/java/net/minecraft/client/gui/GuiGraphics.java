// Stand-in for Minecraft (net.minecraft.client), written for ColonyMind's host; not the real API.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Paints in GUI pixels onto an offscreen image that is {@code scale} times larger; keeps the text it drew. */
public class GuiGraphics {
    private final BufferedImage image;
    private final Graphics2D g;
    private final List<String> texts = new ArrayList<>();

    public GuiGraphics(BufferedImage image, int scale) {
        this.image = image;
        g = image.createGraphics();
        g.scale(scale, scale);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public BufferedImage image() {
        return image;
    }

    /** Every string drawn so far, in order. */
    public List<String> texts() {
        return texts;
    }

    /** Fills the rectangle between two corners with an ARGB colour. */
    public void fill(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Draws text with its top-left at (x, y) and a drop shadow; returns the x after it. */
    public int drawString(Font font, String text, int x, int y, int color) {
        // A colour without alpha is opaque.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        draw(font, text, x + 1, y + 1, argb, true);
        texts.add(text);
        return draw(font, text, x, y, argb, false);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    private int draw(Font font, String text, int x, int y, int argb, boolean shadow) {
        int alpha = argb >>> 24;
        int baseline = y + font.lineHeight - 2;
        for (Font.Run r : Font.runs(text, argb & 0xFFFFFF)) {
            int rgb = shadow ? (r.rgb() & 0xFCFCFC) >> 2 : r.rgb();
            g.setColor(new Color((alpha << 24) | rgb, true));
            g.setFont(font.awt.deriveFont(r.awtStyle()));
            g.drawString(r.text(), x, baseline);
            int w = font.width(r);
            if (r.underline()) g.fillRect(x, baseline + 1, w, 1);
            if (r.strike()) g.fillRect(x, baseline - 3, w, 1);
            x += w;
        }
        return x;
    }
}
