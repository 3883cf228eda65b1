// Stand-in for Brigadier (com.mojang.brigadier), written for ColonyMind's host; not the real API.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A text argument: one word, or the whole rest of the line (greedy). */
public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public Parsed<String> parse(String rest) throws CommandSyntaxException {
        String s = greedy ? rest : ArgumentType.word(rest);
        if (s.isEmpty()) throw new CommandSyntaxException("Expected string");
        return new Parsed<>(s, s.length());
    }
}
