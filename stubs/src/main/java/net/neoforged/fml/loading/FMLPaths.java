// Stand-in for NeoForge (FML loader), written for ColonyMind's host; not the real API.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Game folders; the host points them into its run dir. */
public enum FMLPaths {
    CONFIGDIR;

    private Path path = Path.of("config");

    public Path get() {
        return path;
    }

    public void set(Path path) {
        this.path = path;
    }
}
