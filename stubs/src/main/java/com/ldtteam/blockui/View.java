// Stand-in for BlockUI (com.ldtteam.blockui), written for ColonyMind's host; not the real API.
package com.ldtteam.blockui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** A pane holding child panes, drawn in order (later ones on top). */
public class View extends Pane {
    protected final List<Pane> children = new ArrayList<>();

    public void addChild(Pane child) {
        children.add(child);
    }

    @Override
    protected Pane find(String id) {
        Pane p = super.find(id);
        for (int i = 0; p == null && i < children.size(); i++) {
            p = children.get(i).find(id);
        }
        return p;
    }

    @Override
    protected void parse(Element e) {
        super.parse(e);
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element child) addChild(Loader.build(child));
        }
    }

    @Override
    public void draw(GuiGraphics g, int ox, int oy) {
        for (Pane p : children) p.draw(g, ox + x, oy + y);
    }

    @Override
    public boolean click(int mx, int my) {
        for (int i = children.size() - 1; i >= 0; i--) {
            if (children.get(i).click(mx - x, my - y)) return true;
        }
        return false;
    }
}
