// Stand-in for Minecraft (net.minecraft.client), written for ColonyMind's host; not the real API.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.LanguageManager;
import stubs.host.Console;

/** The client: its player, the level it sees, the open screen, and a queue of work for the client thread. */
public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    private final Window window = new Window();
    private final LanguageManager languageManager = new LanguageManager();
    private final List<Runnable> tasks = new ArrayList<>();
    private final Consumer<String> chat;

    /** The client; chat lines the player sends go to {@code chat}. */
    public Minecraft(Consumer<String> chat) {
        this.chat = chat;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    /** Opens a screen (or closes the open one with null). */
    public void setScreen(Screen next) {
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        Console.print("[screen] " + (next == null ? "closed" : next.getTitle().getString()));
    }

    /** Sends a chat line (or a command, starting with "/") as the player. */
    public void sendChat(String text) {
        chat.accept(text);
    }

    /** Queues work for the client thread. */
    public synchronized void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued work (on the client thread, each client tick). */
    public void runTasks() {
        List<Runnable> now;
        synchronized (this) {
            now = new ArrayList<>(tasks);
            tasks.clear();
        }
        now.forEach(Runnable::run);
    }
}
