// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Anything in the world: a position, a box, a look direction, a name and an id. */
public abstract class Entity {
    private final EntityType<?> type;
    private final Level level;
    protected UUID uuid = UUID.randomUUID();
    private final String name;
    private Vec3 pos = new Vec3(0, 0, 0);
    private Vec3 look = new Vec3(0, 0, 1);
    /** Ticks this entity has lived. */
    public int tickCount;

    protected Entity(EntityType<?> type, Level level, String name) {
        this.type = type;
        this.level = level;
        this.name = name;
    }

    /** Called by the level every tick before {@code EntityTickEvent.Post}. */
    public void tick() {}

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public Component getName() { return Component.literal(name); }
    public UUID getUUID() { return uuid; }
    public String getStringUUID() { return uuid.toString(); }

    public void setPos(double x, double y, double z) { pos = new Vec3(x, y, z); }
    public Vec3 position() { return pos; }
    public double getX() { return pos.x; }
    public double getY() { return pos.y; }
    public double getZ() { return pos.z; }
    public double distanceToSqr(Entity o) { return pos.distanceToSqr(o.pos); }

    public AABB getBoundingBox() {
        double w = type.width / 2;
        return new AABB(pos.x - w, pos.y, pos.z - w, pos.x + w, pos.y + type.height, pos.z + w);
    }

    public Vec3 getEyePosition(float partialTick) { return pos.add(new Vec3(0, type.height * 0.85, 0)); }
    public Vec3 getViewVector(float partialTick) { return look; }
    public void setViewVector(Vec3 v) { look = v.normalize(); }

    public boolean isAlive() { return true; }
}
