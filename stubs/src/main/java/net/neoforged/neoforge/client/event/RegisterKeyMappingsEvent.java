// Stand-in for NeoForge (net.neoforged.neoforge.client), written for ColonyMind's host; not the real API.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

/** Mod-bus event in which mods register their key mappings. */
public class RegisterKeyMappingsEvent extends Event {
    public RegisterKeyMappingsEvent() {}

    public void register(KeyMapping mapping) {
        if (!KeyMapping.ALL.contains(mapping)) KeyMapping.ALL.add(mapping);
    }
}
