// Stand-in for NeoForge (FML loader), written for ColonyMind's host; not the real API.
package net.neoforged.fml;

/** One loaded mod: its id and its mod bus. */
public class ModContainer {
    private final String modId;

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }
}
