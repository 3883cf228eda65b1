// Stand-in for MineColonies, written for ColonyMind's host; not the real API.
package com.minecolonies.core.colony.interactionhandling;

import com.minecolonies.api.colony.interactionhandling.ChatPriority;

import net.minecraft.network.chat.Component;

/** A line a citizen says (shown as its speech bubble); the priority is not kept. */
public class StandardInteraction {
    private final Component text;

    public StandardInteraction(Component text, ChatPriority priority) {
        this.text = text;
    }

    public Component getText() { return text; }
}
