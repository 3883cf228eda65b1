// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import stubs.host.Console;

/** A connected player on the server, with a permission level; what it is sent is printed. */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final int permissionLevel;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, String name, int permissionLevel) {
        super(server.overworld(), name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermissions(int level) { return permissionLevel >= level; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public boolean hasDisconnected() { return disconnected; }
    public void disconnect() { disconnected = true; }

    /** Shows {@code message} to this player (printed, colour codes dropped). */
    public void sendSystemMessage(Component message) {
        Console.print("[to " + getGameProfile().getName() + "] " + message.getString().replaceAll("§.", ""));
    }

    /** The player writes {@code text} in chat: {@link ServerChatEvent}, then to every player unless cancelled. */
    public void chat(String text) {
        ServerChatEvent event = NeoForge.EVENT_BUS.post(new ServerChatEvent(this, Component.literal(text)));
        if (event.isCanceled()) return;
        Component line = Component.literal("<" + getGameProfile().getName() + "> " + text);
        for (ServerPlayer p : serverLevel().players()) p.sendSystemMessage(line);
    }
}
