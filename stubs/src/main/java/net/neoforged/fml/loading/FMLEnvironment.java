// Stand-in for NeoForge (FML loader), written for ColonyMind's host; not the real API.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** Which side the game runs on; set by the host before the mod is constructed. */
public final class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {}
}
