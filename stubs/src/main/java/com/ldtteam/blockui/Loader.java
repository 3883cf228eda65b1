// Stand-in for BlockUI (com.ldtteam.blockui), written for ColonyMind's host; not the real API.
package com.ldtteam.blockui;

import com.ldtteam.blockui.controls.ButtonImage;
import com.ldtteam.blockui.controls.Text;
import com.ldtteam.blockui.views.ScrollingList;

import java.io.InputStream;
import javax.xml.parsers.DocumentBuilderFactory;

import net.minecraft.resources.ResourceLocation;
import org.w3c.dom.Element;

/** Reads XML layouts from {@code assets/<namespace>/<path>} on the class path and builds their panes. */
public final class Loader {
    private Loader() {}

    public static Element load(ResourceLocation layout) {
        String file = "assets/" + layout.getNamespace() + "/" + layout.getPath();
        try (InputStream in = Loader.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) throw new IllegalArgumentException("No layout " + file);
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad layout " + file + ": " + e.getMessage(), e);
        }
    }

    /** The pane for one layout element: view, text, buttonimage or list. */
    public static Pane build(Element e) {
        Pane p = switch (e.getTagName()) {
            case "view" -> new View();
            case "text" -> new Text();
            case "buttonimage" -> new ButtonImage();
            case "list" -> new ScrollingList();
            default -> throw new IllegalArgumentException("Unknown pane <" + e.getTagName() + ">");
        };
        p.parse(e);
        return p;
    }
}
