// Stand-in for NeoForge (FML loader), written for ColonyMind's host; not the real API.
package net.neoforged.api.distmarker;

/** The physical side. */
public enum Dist {
    CLIENT, DEDICATED_SERVER
}
