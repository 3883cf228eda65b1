/*
 * Runs a local command-line process for one completion and returns the "result" field of its JSON
 * output. The constructor fixes the executable, a normalized model name and whitespace-split extra
 * arguments. complete joins the system and user text into one prompt argument and starts the
 * process in the temp directory. It drains stdout and stderr on two daemon threads, waits up to
 * the request timeout, then parses the collected stdout.
 */
package com.garratia.colonymind.core.llm;

import com.garratia.colonymind.core.util.Json;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Drives the local Claude Code CLI: {@code claude -p <prompt> --output-format json --model <m>}.
 * Uses no API key. Normalizes forwarded full model ids (e.g. "anthropic/claude-haiku-4.5")
 * to the CLI aliases.
 */
public final class ClaudeCliClient implements LlmClient {

    private final String cliPath;
    private final String model;
    private final List<String> extraArgs;

    public ClaudeCliClient(String cliPath, String model, String extraArgs) {
        this.cliPath = (cliPath == null || cliPath.isBlank()) ? "claude" : cliPath;
        this.model = normalizeModel(model);
        this.extraArgs = new ArrayList<>();
        if (extraArgs != null && !extraArgs.isBlank()) {
            // Arguments are split on runs of whitespace with no quoting, so a single argument that
            // contains a space cannot be passed.
            for (String a : extraArgs.trim().split("\\s+")) this.extraArgs.add(a);
        }
    }

    /**
     * Only ids containing a slash or "claude-" are mapped to an alias:
     * "anthropic/claude-haiku-4.5" becomes "haiku", while a plain " Sonnet " passes through
     * trimmed with its case kept. Null or blank input is returned unchanged.
     */
    static String normalizeModel(String m) {
        if (m == null || m.isBlank()) return m;
        String s = m.trim().toLowerCase();
        if (s.contains("/") || s.contains("claude-")) {
            if (s.contains("haiku")) return "haiku";
            if (s.contains("opus")) return "opus";
            if (s.contains("sonnet")) return "sonnet";
        }
        return m.trim();
    }

    @Override
    public String complete(LlmRequest r) throws Exception {
        // With a system prompt the two parts are joined by a blank line; otherwise the user text
        // is sent alone.
        String prompt = (r.system == null || r.system.isEmpty()) ? r.user
                : (r.system + "\n\n" + r.user);
        List<String> cmd = new ArrayList<>();
        cmd.add(cliPath);
        // The whole prompt is one argv element, and ProcessBuilder passes it to the process
        // directly without any shell parsing.
        cmd.add("-p"); cmd.add(prompt);
        cmd.add("--output-format"); cmd.add("json");
        // When the model is null or blank, no --model flag is added at all.
        if (model != null && !model.isBlank()) { cmd.add("--model"); cmd.add(model); }
        cmd.addAll(extraArgs);

        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.redirectErrorStream(false);
        pb.directory(new File(System.getProperty("java.io.tmpdir")));
        final Process proc = pb.start();
        // Closing stdin at once gives the child end-of-input instead of leaving an open pipe it
        // could wait on.
        proc.getOutputStream().close();

        // Drain stdout fully.
        final StringBuilder out = new StringBuilder();
        // Reading on a separate thread lets waitFor enforce the timeout while output is still
        // streaming. The StringBuilder is written only by this thread and is read after the join
        // below.
        Thread reader = new Thread(() -> {
            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(proc.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = br.readLine()) != null) out.append(line).append('\n');
            } catch (Exception ignored) { }
        });
        reader.setDaemon(true);
        reader.start();

        // Drain stderr so a chatty/erroring claude can't block on a full pipe and hang us.
        Thread errDrain = new Thread(() -> {
            try (InputStream es = proc.getErrorStream()) {
                byte[] buf = new byte[4096];
                while (es.read(buf) >= 0) { /* discard */ }
            } catch (Exception ignored) { }
        });
        errDrain.setDaemon(true);
        errDrain.start();

        // On timeout the process is killed and the call throws without reading any partial output.
        boolean finished = proc.waitFor(r.timeoutMs, TimeUnit.MILLISECONDS);
        if (!finished) {
            proc.destroyForcibly();
            throw new RuntimeException("claude CLI timed out after " + r.timeoutMs + "ms");
        }
        // Stdout gets up to 2 seconds after exit to finish, and stderr gets 0.5 seconds. Anything
        // stdout has not delivered by then is missing from raw.
        reader.join(2000);
        errDrain.join(500); // best-effort; we don't surface stderr

        String raw = out.toString().trim();
        if (raw.isEmpty()) {
            throw new RuntimeException("claude CLI produced no output (exit " + proc.exitValue() + ")");
        }
        // Valid JSON without a "result" key falls back to the raw text. Output that Json.parse
        // rejects is not caught here.
        Object root = Json.parse(raw);
        Object result = Json.dig(root, "result");
        if (result != null) return String.valueOf(result);
        return raw; // fall back to the raw output when there is no "result" field
    }

    @Override
    public String describe() { return "Claude Code CLI (" + cliPath + ", model=" + model + ")"; }
}
