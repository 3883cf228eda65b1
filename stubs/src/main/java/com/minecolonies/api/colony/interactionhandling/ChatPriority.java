// Stand-in for MineColonies, written for ColonyMind's host; not the real API.
package com.minecolonies.api.colony.interactionhandling;

/** How urgent a citizen's interaction is. */
public enum ChatPriority { CHITCHAT }
