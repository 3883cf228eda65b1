// Stand-in for BlockUI (com.ldtteam.blockui), written for ColonyMind's host; not the real API.
package com.ldtteam.blockui.controls;

import com.ldtteam.blockui.Pane;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import org.w3c.dom.Element;

/** A button showing an image (from {@code assets/<namespace>/<path>}) and an optional label; a click runs its handler. */
public class ButtonImage extends Pane {
    private static final Map<String, BufferedImage> IMAGES = new HashMap<>();
    private ResourceLocation image;
    private String label = "";
    private Consumer<ButtonImage> handler = b -> {};

    public void setImage(ResourceLocation image) { this.image = image; }
    public void setHandler(Consumer<ButtonImage> handler) { this.handler = handler; }

    @Override
    protected void parse(Element e) {
        super.parse(e);
        label = e.getAttribute("label");
        if (e.hasAttribute("source")) image = ResourceLocation.parse(e.getAttribute("source"));
    }

    @Override
    public boolean click(int mx, int my) {
        if (!contains(mx, my)) return false;
        handler.accept(this);
        return true;
    }

    /** Paints the image scaled to the button, pixel by pixel (grey when there is no image), then the label. */
    @Override
    public void draw(GuiGraphics g, int ox, int oy) {
        BufferedImage img = image == null ? null : IMAGES.computeIfAbsent(image.getNamespace() + "/" + image.getPath(), ButtonImage::read);
        int left = ox + x, top = oy + y;
        if (img == null) {
            g.fill(left, top, left + width, top + height, 0xFF8B8B8B);
        } else {
            for (int py = 0; py < height; py++) {
                for (int px = 0; px < width; px++) {
                    int argb = img.getRGB(px * img.getWidth() / width, py * img.getHeight() / height);
                    // Samples nearest pixels and fills each one, skipping fully transparent ones,
                    // instead of drawing one textured quad.
                    if ((argb >>> 24) != 0) g.fill(left + px, top + py, left + px + 1, top + py + 1, argb);
                }
            }
        }
        if (!label.isEmpty()) {
            var font = Minecraft.getInstance().font;
            g.drawString(font, label, left + (width - font.width(label)) / 2, top + (height - 8) / 2, 0xFF202020);
        }
    }

    private static BufferedImage read(String file) {
        // Reads the file from the classpath with ImageIO, so resource packs are ignored, unlike
        // the game's resource manager that BlockUI textures load through.
        try (InputStream in = ButtonImage.class.getClassLoader().getResourceAsStream("assets/" + file)) {
            return in == null ? null : ImageIO.read(in);
        } catch (Exception e) {
            return null;
        }
    }
}
