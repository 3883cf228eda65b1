package stubs.host;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in: the one place where everything the game shows a person (command feedback, chat, speech
 * bubbles, moves, audio files, screens) is printed. Each line also goes into a log the tests read.
 */
public final class Console {
    public static PrintStream out = System.out;
    private static final List<String> LOG = new ArrayList<>();

    private Console() {}

    public static synchronized void print(String line) {
        LOG.add(line);
        out.println(line);
    }

    /** Every line printed since the last {@link #clear()}. */
    public static synchronized List<String> lines() {
        return new ArrayList<>(LOG);
    }

    public static synchronized void clear() {
        LOG.clear();
    }
}
