// Stand-in for Minecraft (net.minecraft.client), written for ColonyMind's host; not the real API.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import stubs.host.Console;

/** The client's own player; it follows the server player's position and look. */
public class LocalPlayer extends Player {
    private final ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.getGameProfile().getName());
        this.server = server;
        follow();
    }

    /** Takes the server player's position and look (once per client tick). */
    public void follow() {
        setPos(server.getX(), server.getY(), server.getZ());
        setViewVector(server.getViewVector(1.0f));
    }

    /** Shows a message in the chat log, or on the action bar when {@code overlay}. */
    public void displayClientMessage(Component message, boolean overlay) {
        Console.print((overlay ? "[action bar] " : "[chat] ") + message.getString().replaceAll("§.", ""));
    }
}
