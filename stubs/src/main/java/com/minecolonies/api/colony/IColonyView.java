// Stand-in for MineColonies, written for ColonyMind's host; not the real API.
package com.minecolonies.api.colony;

/** The client's copy of a colony. */
public interface IColonyView {
    String getStructurePack();
}
