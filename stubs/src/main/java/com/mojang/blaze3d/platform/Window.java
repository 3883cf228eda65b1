// Stand-in for Minecraft (com.mojang.blaze3d), written for ColonyMind's host; not the real API.
package com.mojang.blaze3d.platform;

/** The game window: a 1280x720 frame at GUI scale 2. */
public class Window {
    public int getGuiScale() {
        return 2;
    }

    public int getGuiScaledWidth() {
        return 640;
    }

    public int getGuiScaledHeight() {
        return 360;
    }
}
