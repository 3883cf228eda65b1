// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A player; its id comes from its name, as on an offline server, so it is the same after a restart. */
public abstract class Player extends LivingEntity {
    private final GameProfile profile;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level, name);
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        profile = new GameProfile(uuid, name);
    }

    public GameProfile getGameProfile() { return profile; }

    /** The player's account: id and name. */
    public record GameProfile(UUID id, String name) {
        public String getName() { return name; }
    }
}
