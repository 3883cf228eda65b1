// Stand-in for MineColonies, written for ColonyMind's host; not the real API.
package com.minecolonies.api.colony;

/** A colony. */
public interface IColony {
    int getID();
    String getName();
    String getStructurePack();
    CitizenManager getCitizenManager();

    /** The colony's register of citizens. */
    interface CitizenManager { ICitizenData getCivilian(int citizenId); }
}
