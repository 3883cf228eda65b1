// Stand-in for NeoForge (net.neoforged.neoforge.network), written for ColonyMind's host; not the real API.
package net.neoforged.neoforge.network;

import java.util.concurrent.Executor;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import stubs.host.Console;

/**
 * Sends payloads between the server and the one client the host may attach: the payload is encoded with
 * its registered codec, decoded from the bytes on the other side, and its handler runs there.
 */
public final class PacketDistributor {
    /** The server player of the attached client, or null while no client is attached (set by the client host). */
    public static ServerPlayer client;

    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (client == null || player != client) {
            Console.print("[net] " + payload.type().id() + " -> " + player.getGameProfile().getName() + " (no client)");
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        deliver(payload, player.getGameProfile().getName(), false, mc.player, mc::execute);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        if (client == null) {
            Console.print("[net] " + payload.type().id() + " -> server (not connected)");
            return;
        }
        deliver(payload, "server", true, client, client.server::execute);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, String to,
            boolean toServer, Player receiver, Executor thread) {
        PayloadRegistrar.Entry<T> e = (PayloadRegistrar.Entry<T>) PayloadRegistrar.entry(payload.type());
        if (e == null || e.toServer() != toServer) {
            throw new IllegalStateException("payload " + payload.type().id() + " is not registered to go to the "
                    + (toServer ? "server" : "client"));
        }
        FriendlyByteBuf out = new FriendlyByteBuf();
        e.codec().encode(out, (T) payload);
        FriendlyByteBuf in = new FriendlyByteBuf(out.toByteArray());
        Console.print("[net] " + payload.type().id() + " -> " + to + " (" + in.readableBytes() + " bytes)");
        T decoded = e.codec().decode(in);
        if (in.readableBytes() != 0) {
            throw new IllegalStateException(in.readableBytes() + " bytes left after decoding " + payload.type().id());
        }
        e.handler().handle(decoded, new IPayloadContext() {
            @Override public void enqueueWork(Runnable task) { thread.execute(task); }
            @Override public Player player() { return receiver; }
        });
    }
}
