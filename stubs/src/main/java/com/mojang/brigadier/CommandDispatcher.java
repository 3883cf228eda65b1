// Stand-in for Brigadier (com.mojang.brigadier), written for ColonyMind's host; not the real API.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the registered command trees and runs a line against them: words are matched from the
 * root, literals before arguments; a node whose requirement fails for the source is invisible.
 */
public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.removeIf(r -> r.name().equals(command.name()));
        roots.add(command);
        return command;
    }

    /** Parses and runs {@code input} (without the leading slash) for {@code source}. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        List<ArgumentBuilder<S, ?>> options = roots;
        ArgumentBuilder<S, ?> node = null;
        int pos = 0;
        while (pos < input.length()) {
            String rest = input.substring(pos);
            ArgumentBuilder<S, ?> next = null;
            ArgumentType.Parsed<?> parsed = null;
            CommandSyntaxException argError = null;
            for (int pass = 0; pass < 2 && next == null; pass++) {
                for (ArgumentBuilder<S, ?> child : options) {
                    boolean literal = child instanceof LiteralArgumentBuilder;
                    if (literal != (pass == 0) || !child.requirement.test(source)) continue;
                    try {
                        parsed = child.match(rest);
                    } catch (CommandSyntaxException e) {
                        if (argError == null) argError = e;
                        continue;
                    }
                    if (parsed != null) {
                        next = child;
                        break;
                    }
                }
            }
            if (next == null) {
                throw error(argError != null ? argError.getMessage() : "Unknown or incomplete command", input, pos);
            }
            if (parsed.value() != null) args.put(next.name(), parsed.value());
            node = next;
            options = next.children;
            pos += parsed.length();
            if (pos < input.length()) pos++; // the space between words
        }
        if (node == null || node.command == null) throw error("Unknown or incomplete command", input, pos);
        return node.command.run(new CommandContext<>(source, args));
    }

    private static CommandSyntaxException error(String message, String input, int pos) {
        return new CommandSyntaxException(message + ": /" + input.substring(0, Math.min(pos, input.length())) + "<--[HERE]");
    }
}
