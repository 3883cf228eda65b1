// Stand-in for the Minecraft client's launcher (integrated server + client), written for ColonyMind's host; not the real API.
package stubs.host;

import com.minecolonies.core.client.gui.citizen.AbstractWindowCitizen;
import com.mojang.blaze3d.platform.InputConstants;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import stubs.mixin.MixinClassLoader;

/**
 * The client host: the server host's world as an integrated server plus a client in the same JVM, joined
 * through {@link PacketDistributor}. Extra lines: {@code key <K|ESCAPE|TAB|UP|DOWN|ENTER|BACKSPACE|...> [times]},
 * {@code click <x> <y>} (GUI pixels, half the screenshot's), {@code type <text>} (lines are trimmed: a
 * trailing space is typed with {@code key SPACE}), {@code chat}, {@code widgets} (the open screen's widgets
 * and their bounds), {@code shot <file.png>}.
 */
public class ClientHost extends ServerHost {
    private Minecraft mc;

    public ClientHost(Path runDir, String style, boolean playerOp) {
        super(runDir, style, playerOp, true);
    }

    /** Starts the server, then the client playing as the server's player. */
    @Override
    public void start() {
        System.setProperty("java.awt.headless", "true");
        mc = new Minecraft(text -> line(text.startsWith("/") ? text : "say " + text));
        super.start();
        mc.level = new ClientLevel(level());
        mc.player = new LocalPlayer(mc.level, player());
        PacketDistributor.client = player();
        Console.print("[client] joined as " + player().getGameProfile().getName());
    }

    public Minecraft minecraft() {
        return mc;
    }

    @Override
    protected boolean extraLine(String line) {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "key" -> {
                String[] k = arg.trim().split("\\s+");
                for (int i = k.length > 1 ? Integer.parseInt(k[1]) : 1; i > 0; i--) key(InputConstants.keyCode(k[0]));
            }
            case "click" -> {
                String[] xy = arg.trim().split("\\s+");
                if (mc.screen != null) mc.screen.mouseClicked(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]), 0);
            }
            case "type" -> {
                if (mc.screen != null) for (char c : arg.toCharArray()) mc.screen.charTyped(c, 0);
            }
            case "chat" -> mc.setScreen(new ChatScreen(""));
            case "widgets" -> {
                if (mc.screen != null) for (AbstractWidget b : mc.screen.widgets()) {
                    Console.print("[widget] " + b.getClass().getSimpleName() + " " + b.getX() + "," + b.getY() + " "
                            + b.getWidth() + "x" + b.getHeight() + " " + b.getMessage().getString()
                            + (b instanceof EditBox e ? "[" + e.getValue() + "]" : ""));
                }
            }
            case "shot" -> shot(Path.of(arg.trim()));
            case "citizenwindow" -> new AbstractWindowCitizen(World.citizen(this, Integer.parseInt(arg.trim()))
                    .getCitizenDataView(), AbstractWindowCitizen.MAIN).open();
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * A key goes down: with a screen open it goes to {@code ScreenEvent.KeyPressed.Pre} and then, unless
     * cancelled, to the screen, and a letter, digit or space is then typed into it; in the world Escape opens
     * the pause menu, T the chat, and other keys click their key mappings.
     */
    public void key(int code) {
        Screen screen = mc.screen;
        if (screen != null) {
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, code)).isCanceled()) {
                screen.keyPressed(code, 0, 0);
            }
            if (code < 128 && mc.screen == screen) screen.charTyped(Character.toLowerCase((char) code), 0);
        } else if (code == InputConstants.KEY_ESCAPE) {
            mc.setScreen(new PauseScreen(true));
        } else if (code == InputConstants.KEY_T) {
            mc.setScreen(new ChatScreen(""));
        } else {
            KeyMapping.click(code);
        }
    }

    /** The client tick after each server tick: follow the server player, run queued work, tick the screen. */
    @Override
    protected void afterTick() {
        mc.player.follow();
        mc.runTasks();
        if (mc.screen != null) mc.screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Draws one frame: the world as a plain sky and ground, then the open screen and {@code ScreenEvent.Render.Post}. */
    public GuiGraphics frame() {
        int scale = mc.getWindow().getGuiScale();
        int w = mc.getWindow().getGuiScaledWidth(), h = mc.getWindow().getGuiScaledHeight();
        BufferedImage image = new BufferedImage(w * scale, h * scale, BufferedImage.TYPE_INT_RGB);
        GuiGraphics g = new GuiGraphics(image, scale);
        g.fill(0, 0, w, h / 2, 0xFF7FA6FF);
        g.fill(0, h / 2, w, h, 0xFF5D8A3A);
        Screen screen = mc.screen;
        if (screen != null) {
            screen.render(g, -1, -1, 0);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, g));
        } else {
            g.fill(w / 2 - 4, h / 2, w / 2 + 5, h / 2 + 1, 0xFFFFFFFF);
            g.fill(w / 2, h / 2 - 4, w / 2 + 1, h / 2 + 5, 0xFFFFFFFF);
        }
        return g;
    }

    /** Saves a frame as PNG. */
    public void shot(Path file) {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            BufferedImage image = frame().image();
            ImageIO.write(image, "png", file.toFile());
            Console.print("[shot] " + file + " (" + image.getWidth() + "x" + image.getHeight() + ")");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** {@code [style] [--deop]}: runs in ./run and reads console lines from stdin until {@code stop} or its end. */
    public static void main(String[] args) throws IOException {
        if (MixinClassLoader.launch(ClientHost.class, args)) return;
        String style = "medieval";
        boolean op = true;
        for (String a : args) {
            if (a.equals("--deop")) op = false;
            else style = a;
        }
        ClientHost host = new ClientHost(Path.of("run"), style, op);
        host.start();
        runLines(host);
    }
}
