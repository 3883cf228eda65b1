// Stand-in for MineColonies, written for ColonyMind's host; not the real API.
package com.minecolonies.core.colony;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyView;

import java.util.LinkedHashMap;
import java.util.Map;

/** A colony with its citizens (server side and client view in one). */
public class Colony implements IColony, IColonyView {
    private final int id;
    private final String name;
    private final String structurePack;
    /** The citizens by id. */
    public final Map<Integer, CitizenData> citizens = new LinkedHashMap<>();

    public Colony(int id, String name, String structurePack) {
        this.id = id;
        this.name = name;
        this.structurePack = structurePack;
    }

    @Override public int getID() { return id; }
    @Override public String getName() { return name; }
    @Override public String getStructurePack() { return structurePack; }
    @Override public CitizenManager getCitizenManager() { return citizens::get; }
}
