// Stand-in for BlockUI (com.ldtteam.blockui), written for ColonyMind's host; not the real API.
package com.ldtteam.blockui;

import net.minecraft.client.gui.GuiGraphics;
import org.w3c.dom.Element;

/** A rectangle of a window with an id; positions are relative to the parent view. */
public class Pane {
    protected String id = "";
    protected int x, y, width, height;

    public String getID() { return id; }
    public void setID(String id) { this.id = id; }
    public void setPosition(int x, int y) { this.x = x; this.y = y; }
    public void setSize(int w, int h) { width = w; height = h; }
    public int getHeight() { return height; }

    /** This pane or the one inside it with the id, as the type; fails when there is none. */
    public <T> T findPaneOfTypeByID(String id, Class<T> type) {
        Pane p = find(id);
        if (!type.isInstance(p)) {
            throw new IllegalArgumentException("No pane '" + id + "' of type " + type.getSimpleName());
        }
        return type.cast(p);
    }

    protected Pane find(String id) {
        return this.id.equals(id) ? this : null;
    }

    /** Reads the attributes of its layout element: id, pos="x y", size="w h". */
    protected void parse(Element e) {
        id = e.getAttribute("id");
        int[] pos = ints(e, "pos"), size = ints(e, "size");
        setPosition(pos[0], pos[1]);
        setSize(size[0], size[1]);
    }

    private static int[] ints(Element e, String attr) {
        String[] parts = e.getAttribute(attr).trim().split("\\s+");
        return parts.length == 2 ? new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])} : new int[2];
    }

    /** Draws at the parent's origin (ox, oy). */
    public void draw(GuiGraphics g, int ox, int oy) {}

    /** A click at (mx, my) in the parent's coordinates; true when handled. */
    public boolean click(int mx, int my) { return false; }

    protected boolean contains(int mx, int my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }
}
