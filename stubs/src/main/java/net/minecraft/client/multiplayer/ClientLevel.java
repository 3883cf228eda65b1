// Stand-in for Minecraft (net.minecraft.client), written for ColonyMind's host; not the real API.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The level as the client sees it: the integrated server's level, whose entities it shows. */
public class ClientLevel extends Level {
    private final Level server;

    public ClientLevel(Level server) {
        this.server = server;
    }

    @Override
    public List<Entity> allEntities() {
        return server.allEntities();
    }

    public Iterable<Entity> entitiesForRendering() {
        return allEntities();
    }
}
