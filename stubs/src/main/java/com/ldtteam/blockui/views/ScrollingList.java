// Stand-in for BlockUI (com.ldtteam.blockui), written for ColonyMind's host; not the real API.
package com.ldtteam.blockui.views;

import com.ldtteam.blockui.Loader;
import com.ldtteam.blockui.Pane;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import org.w3c.dom.Element;

/**
 * A list whose rows are built from its child element (the row template) and filled by its data provider,
 * stacked from the top as far as the list's height goes.
 */
public class ScrollingList extends Pane {
    private Element template;
    private DataProvider provider;
    private final List<Pane> rows = new ArrayList<>();

    /** Tells the list how many rows it has and fills each row's panes. */
    public interface DataProvider {
        int getElementCount();

        void updateElement(int index, Pane rowPane);
    }

    public void setDataProvider(DataProvider provider) {
        this.provider = provider;
    }

    @Override
    protected void parse(Element e) {
        super.parse(e);
        for (org.w3c.dom.Node n = e.getFirstChild(); n != null && template == null; n = n.getNextSibling()) {
            if (n instanceof Element child) template = child;
        }
    }

    /** Makes as many rows as the provider has elements and lets it fill each. */
    public void refreshElementPanes() {
        int count = provider == null ? 0 : provider.getElementCount();
        while (rows.size() < count) rows.add(Loader.build(template));
        rows.subList(count, rows.size()).clear();
        for (int i = 0; i < count; i++) provider.updateElement(i, rows.get(i));
    }

    @Override
    public void draw(GuiGraphics g, int ox, int oy) {
        refreshElementPanes();
        int top = 0;
        for (Pane row : rows) {
            if (top + row.getHeight() > height) break;
            row.draw(g, ox + x, oy + y + top);
            top += row.getHeight();
        }
    }
}
