// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Ray picking. */
public final class ProjectileUtil {
    private ProjectileUtil() {}

    /**
     * The entity in {@code box} (other than {@code shooter}, matching {@code filter}) whose box, grown by 0.3,
     * the segment {@code start}→{@code end} enters first, within {@code maxDistSqr} of {@code start}; or null.
     */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 start, Vec3 end, AABB box,
                                                     Predicate<Entity> filter, double maxDistSqr) {
        EntityHitResult best = null;
        double bestDist = maxDistSqr;
        for (Entity e : shooter.level().getEntities(shooter, box, filter)) {
            Optional<Vec3> hit = e.getBoundingBox().inflate(0.3).clip(start, end);
            if (hit.isPresent() && start.distanceToSqr(hit.get()) < bestDist) {
                bestDist = start.distanceToSqr(hit.get());
                best = new EntityHitResult(e);
            }
        }
        return best;
    }
}
