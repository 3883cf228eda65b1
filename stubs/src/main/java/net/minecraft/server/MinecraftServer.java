// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * The game server: one overworld whose data lives in {@code <worldDir>/data}, the command
 * dispatcher, and a task queue that other threads fill and the server thread drains each tick.
 */
public class MinecraftServer {
    private final ServerLevel overworld;
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /** The level data: the game time, which carries over a restart. */
    private final Path levelFile;

    public MinecraftServer(Path worldDir) {
        overworld = new ServerLevel(this, new DimensionDataStorage(worldDir.resolve("data")));
        levelFile = worldDir.resolve("level.txt");
        try {
            if (Files.exists(levelFile)) overworld.setGameTime(Long.parseLong(Files.readString(levelFile).trim()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** Queues {@code task} for the server thread (run at the start of the next tick). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One server tick: the queued tasks, then the overworld. */
    public void tickServer() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        overworld.tick();
    }

    public CommandDispatcher<CommandSourceStack> getCommands() {
        return commands;
    }

    /** A command source for the server console. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null);
    }

    /** Writes every dirty SavedData and the game time. */
    public void saveAll() {
        overworld.getDataStorage().save();
        try {
            Files.createDirectories(levelFile.getParent());
            Files.writeString(levelFile, Long.toString(overworld.getGameTime()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
