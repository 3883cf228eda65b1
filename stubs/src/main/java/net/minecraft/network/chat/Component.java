// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.network.chat;

/** Chat text: literal or translated, with appended parts; § codes stay in the string. */
public interface Component {
    /** The plain text, translated through {@link net.minecraft.locale.Language}. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static Component empty() {
        return literal("");
    }
}
