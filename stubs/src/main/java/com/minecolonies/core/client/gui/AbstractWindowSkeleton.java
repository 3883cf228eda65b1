// Stand-in for MineColonies (com.minecolonies.core.client.gui), written for ColonyMind's host; not the real API.
package com.minecolonies.core.client.gui;

import com.ldtteam.blockui.Window;

import net.minecraft.resources.ResourceLocation;

/** The base of MineColonies' windows: a BlockUI window from the named layout. */
public class AbstractWindowSkeleton extends Window {
    public AbstractWindowSkeleton(ResourceLocation layout) {
        super(layout);
    }
}
