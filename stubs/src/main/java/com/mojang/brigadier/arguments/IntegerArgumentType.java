// Stand-in for Brigadier (com.mojang.brigadier), written for ColonyMind's host; not the real API.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A whole number argument. */
public final class IntegerArgumentType implements ArgumentType<Integer> {
    private IntegerArgumentType() {}

    public static IntegerArgumentType integer() {
        return new IntegerArgumentType();
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Parsed<Integer> parse(String rest) throws CommandSyntaxException {
        String w = ArgumentType.word(rest);
        if (w.isEmpty()) throw new CommandSyntaxException("Expected integer");
        try {
            // Integer.parseInt accepts a leading plus, so "+5" gives 5, which Brigadier's reader
            // rejects with "Expected integer".
            return new Parsed<>(Integer.parseInt(w), w.length());
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + w + "'");
        }
    }
}
