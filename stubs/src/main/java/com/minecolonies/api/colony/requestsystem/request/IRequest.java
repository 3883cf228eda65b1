// Stand-in for MineColonies, written for ColonyMind's host; not the real API.
package com.minecolonies.api.colony.requestsystem.request;

import net.minecraft.network.chat.Component;

/** A request for something a building waits on. */
public interface IRequest<R> {
    Component getShortDisplayString();
}
