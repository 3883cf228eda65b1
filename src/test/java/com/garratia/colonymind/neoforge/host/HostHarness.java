package com.garratia.colonymind.neoforge.host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import stubs.host.Console;
import stubs.host.ServerHost;

/**
 * Drives a host in-process for tests: start it in a fresh run dir, send console lines, and get back
 * the lines each step printed.
 */
public final class HostHarness {
    public final ServerHost host;

    private HostHarness(ServerHost host) {
        this.host = host;
    }

    /** A server host in a new temporary run dir, with colony style {@code style}; player op or not. */
    public static HostHarness start(String style, boolean op) {
        return start(newRunDir(), style, op);
    }

    /** A server host in {@code runDir} (e.g. the dir of a stopped one, to restart it). */
    public static HostHarness start(Path runDir, String style, boolean op) {
        return start(dir -> new ServerHost(dir, style, op, false), runDir);
    }

    /** Any host (e.g. the client host) made by {@code make} for a run dir. */
    public static HostHarness start(Function<Path, ServerHost> make, Path runDir) {
        HostHarness h = new HostHarness(make.apply(runDir));
        h.host.start();
        return h;
    }

    public static Path newRunDir() {
        try {
            return Files.createTempDirectory("colonymind-run");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Sends one console line; returns what it printed. */
    public List<String> run(String line) {
        int from = Console.lines().size();
        host.line(line);
        return since(from);
    }

    /** Runs {@code n} server ticks; returns what they printed. */
    public List<String> tick(int n) {
        int from = Console.lines().size();
        host.tick(n);
        return since(from);
    }

    /**
     * Ticks in real time (for answers from worker threads) until a printed line contains
     * {@code fragment}, at most {@code timeoutMs}; returns what was printed meanwhile.
     */
    public List<String> await(String fragment, long timeoutMs) {
        int from = Console.lines().size();
        long end = System.currentTimeMillis() + timeoutMs;
        while (since(from).stream().noneMatch(l -> l.contains(fragment)) && System.currentTimeMillis() < end) {
            host.waitMs(50);
        }
        return since(from);
    }

    /** Stops (saves) the host and starts a new one in the same run dir. */
    public HostHarness restart() {
        host.stop();
        return start(host.runDir(), host.style(), host.playerOp());
    }

    public void stop() {
        host.stop();
    }

    public Path runDir() {
        return host.runDir();
    }

    /** Fails unless some printed line contains {@code fragment}. */
    public static void assertHas(List<String> lines, String fragment) {
        org.junit.jupiter.api.Assertions.assertTrue(text(lines).contains(fragment),
                () -> "expected '" + fragment + "' in:\n" + text(lines));
    }

    /** The printed lines joined by newlines, for contains checks. */
    public static String text(List<String> lines) {
        return String.join("\n", lines);
    }

    private static List<String> since(int from) {
        List<String> all = Console.lines();
        return all.subList(Math.min(from, all.size()), all.size());
    }
}
