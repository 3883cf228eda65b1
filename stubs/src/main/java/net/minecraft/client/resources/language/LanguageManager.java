// Stand-in for Minecraft (net.minecraft.client), written for ColonyMind's host; not the real API.
package net.minecraft.client.resources.language;

/** The client's chosen language. */
public class LanguageManager {
    public String getSelected() {
        return "en_us";
    }
}
