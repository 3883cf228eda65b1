// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import stubs.host.Console;

/** Walks its mob in a straight line toward the last {@link #moveTo} target, a little each tick. */
public class PathNavigation {
    /** Blocks per tick at speed 1. */
    private static final double STEP = 0.15;
    private final Entity mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Entity mob) { this.mob = mob; }

    public boolean moveTo(double x, double y, double z, double speed) {
        Vec3 to = new Vec3(x, y, z);
        if (target == null) Console.print("[move] " + mob.getName().getString() + " walks from " + mob.position() + " toward " + to);
        target = to;
        this.speed = speed;
        return true;
    }

    /** One step toward the target; stops there. */
    public void tick() {
        if (target == null) return;
        Vec3 d = target.subtract(mob.position());
        Vec3 p = d.length() <= STEP * speed ? target : mob.position().add(d.normalize().scale(STEP * speed));
        mob.setPos(p.x, p.y, p.z);
        if (p == target) {
            Console.print("[move] " + mob.getName().getString() + " stops at " + p);
            target = null;
        }
    }
}
