// Stand-in for MineColonies, written for ColonyMind's host; not the real API.
package com.minecolonies.core.colony.buildings;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.request.IRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

/** A building with the requests its citizens have open. */
public class Building implements IBuilding {
    private final BlockPos pos;
    private final String displayName;
    private final Map<Integer, List<IRequest<?>>> requests = new HashMap<>();

    public Building(BlockPos pos, String displayName) {
        this.pos = pos;
        this.displayName = displayName;
    }

    @Override public BlockPos getID() { return pos; }
    @Override public String getBuildingDisplayName() { return displayName; }

    @Override
    public Collection<IRequest<?>> getOpenRequests(int citizenId) {
        return requests.computeIfAbsent(citizenId, k -> new ArrayList<>());
    }
}
