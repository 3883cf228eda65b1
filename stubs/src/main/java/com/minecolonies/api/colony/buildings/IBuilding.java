// Stand-in for MineColonies, written for ColonyMind's host; not the real API.
package com.minecolonies.api.colony.buildings;

import com.minecolonies.api.colony.requestsystem.request.IRequest;

import java.util.Collection;

import net.minecraft.core.BlockPos;

/** A colony building: its position is its id. */
public interface IBuilding {
    BlockPos getID();
    String getBuildingDisplayName();
    /** The requests still open for the citizen. */
    Collection<IRequest<?>> getOpenRequests(int citizenId);
}
