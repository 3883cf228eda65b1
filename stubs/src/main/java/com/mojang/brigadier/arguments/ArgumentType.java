// Stand-in for Brigadier (com.mojang.brigadier), written for ColonyMind's host; not the real API.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses one argument from the start of the rest of a command line. */
public interface ArgumentType<T> {
    /** The parsed value and how many characters of {@code rest} it took. */
    record Parsed<T>(T value, int length) {}

    Parsed<T> parse(String rest) throws CommandSyntaxException;

    /** The next space-free word of {@code rest}. */
    static String word(String rest) {
        int end = rest.indexOf(' ');
        return end < 0 ? rest : rest.substring(0, end);
    }
}
