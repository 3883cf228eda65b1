// Stand-in for MineColonies, written for ColonyMind's host; not the real API.
package com.minecolonies.api.colony;

/** The client's copy of a colonist's data. */
public interface ICitizenDataView {
    int getColonyId();
    int getId();
    String getName();
    IColonyView getColony();
}
