// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import stubs.host.Console;

/** Who runs a command: a player (its permission level, its chat) or the server console (level 4). */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    /** {@code player} null means the server console. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public boolean hasPermission(int level) {
        return player == null || player.hasPermissions(level);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity() {
        return player;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        send(message.get());
    }

    public void sendFailure(Component message) {
        send(Component.literal("§c").append(message));
    }

    private void send(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else Console.print("[console] " + message.getString().replaceAll("§.", ""));
    }
}
