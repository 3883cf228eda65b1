// Stand-in for the Minecraft dedicated server's launcher, written for ColonyMind's host; not the real API.
package stubs.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * The server host: loads the mod, starts a server whose world lives in {@code <runDir>/world} (config
 * in {@code <runDir>/config}), and takes console lines: {@code /command} (as the player),
 * {@code console /command} (as the server console), {@code tick [n]}, {@code wait <ms>} (ticks in real
 * time so answers from worker threads arrive), {@code stop}; the world's own lines go to {@link World}.
 */
public class ServerHost {
    protected final Path runDir;
    protected final String style;
    protected final boolean playerOp;
    protected final boolean client;
    protected final Loader loader = new Loader();
    protected MinecraftServer server;
    private boolean stopped;

    public ServerHost(Path runDir, String style, boolean playerOp, boolean client) {
        this.runDir = runDir;
        this.style = style;
        this.playerOp = playerOp;
        this.client = client;
    }

    /** Loads the mod, builds the server and its world, and posts the start-up events. */
    public void start() {
        try {
            Files.createDirectories(runDir.resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FMLPaths.CONFIGDIR.set(runDir.resolve("config"));
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        // The bus logs through log4j-api; its plain logger avoids the "no implementation" warning.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        loader.loadMods();
        loader.postModBus(new RegisterPayloadHandlersEvent());
        if (client) loader.postModBus(new RegisterKeyMappingsEvent());
        server = new MinecraftServer(runDir.resolve("world"));
        World.populate(this);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands()));
        VoiceChat.start(this);
        Console.print("[host] server started in " + runDir + " (style " + style + ", player " + (playerOp ? "op" : "not op") + ")");
    }

    /** One console line. */
    public void line(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] w = line.split("\\s+", 2);
        if (line.startsWith("/")) {
            Commands.performPrefixedCommand(new CommandSourceStack(server, player()), line);
        } else if (w[0].equals("console") && w.length > 1) {
            Commands.performPrefixedCommand(server.createCommandSourceStack(), w[1]);
        } else if (w[0].equals("tick") && (w.length == 1 || w[1].matches("\\d+"))) {
            tick(w.length > 1 ? Integer.parseInt(w[1].trim()) : 1);
        } else if (w[0].equals("wait") && w.length > 1 && w[1].matches("\\d+")) {
            waitMs(Long.parseLong(w[1].trim()));
        } else if (w[0].equals("stop")) {
            stop();
        } else if (!World.line(this, line) && !VoiceChat.line(this, line) && !extraLine(line)) {
            Console.print("[host] unknown line: " + line);
        }
    }

    /** Lines a subclass (the client host) understands; false if unknown. */
    protected boolean extraLine(String line) {
        return false;
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            afterTick();
        }
    }

    /** Ticks at 20 per second for {@code ms} milliseconds. */
    public void waitMs(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            tick(1);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Called after every server tick. */
    protected void afterTick() {
    }

    /** Saves the world and stops. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        server.saveAll();
        Console.print("[host] saved, server stopped");
    }

    public boolean stopped() {
        return stopped;
    }

    public Loader loader() {
        return loader;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel level() {
        return server.overworld();
    }

    /** The (one) player, or null before the world has one. */
    public ServerPlayer player() {
        return level().players().isEmpty() ? null : level().players().get(0);
    }

    public String style() {
        return style;
    }

    public boolean playerOp() {
        return playerOp;
    }

    public Path runDir() {
        return runDir;
    }

    /** {@code [style] [--deop]}: runs in ./run and reads console lines from stdin until {@code stop} or its end. */
    public static void main(String[] args) throws IOException {
        String style = "medieval";
        boolean op = true;
        for (String a : args) {
            if (a.equals("--deop")) op = false;
            else style = a;
        }
        ServerHost host = new ServerHost(Path.of("run"), style, op, false);
        host.start();
        runLines(host);
    }

    /** Feeds stdin lines to {@code host} (each echoed with "> ") until it stops; saves at the end of input. */
    public static void runLines(ServerHost host) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !host.stopped() && (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            host.line(line);
        }
        host.stop();
    }
}
