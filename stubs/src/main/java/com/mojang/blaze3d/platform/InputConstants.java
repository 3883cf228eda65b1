// Stand-in for Minecraft (com.mojang.blaze3d), written for ColonyMind's host; not the real API.
package com.mojang.blaze3d.platform;

/** Key codes (GLFW's numbering). */
public final class InputConstants {
    public enum Type { KEYSYM, SCANCODE, MOUSE }

    public static final int KEY_SPACE = 32, KEY_K = 75, KEY_T = 84;
    public static final int KEY_ESCAPE = 256, KEY_ENTER = 257, KEY_TAB = 258, KEY_BACKSPACE = 259,
            KEY_DELETE = 261, KEY_RIGHT = 262, KEY_LEFT = 263, KEY_DOWN = 264, KEY_UP = 265,
            KEY_HOME = 268, KEY_END = 269;

    private InputConstants() {}

    /** The code of a key by name: a letter or digit, or a KEY_ constant's name (ESCAPE, TAB, UP...). */
    public static int keyCode(String name) {
        String n = name.toUpperCase();
        if (n.length() == 1 && Character.isLetterOrDigit(n.charAt(0))) return n.charAt(0);
        try {
            return InputConstants.class.getField("KEY_" + n).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("unknown key " + name);
        }
    }
}
