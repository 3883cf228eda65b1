package com.garratia.colonymind.neoforge.event;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.decision.BehaviorPlan;
import com.garratia.colonymind.core.decision.DecisionEngine;
import com.garratia.colonymind.core.graph.EdgeType;
import com.garratia.colonymind.core.graph.KnowledgeEdge;
import com.garratia.colonymind.core.personality.Trait;
import com.garratia.colonymind.neoforge.bridge.CitizenBridge;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The link between the mind and the body: scan the entities near a citizen and let the
 * DecisionEngine decide whether remembered fear/resentment (or innate dread of hostiles) says flight.
 */
public final class BehaviorDriver
{
    /** Scan radius for perceived threats. */
    private static final double SCAN_RANGE = 7.0;
    /** Innate dread of hostile mobs (no episodic memory needed). */
    private static final double INNATE_HOSTILE_DREAD = 0.60;
    /**
     * Speed modifier passed to the navigator's moveTo.
     */
    private static final double FLEE_SPEED = 1.55;

    private BehaviorDriver() {}

    /**
     * Evaluate nearby threats for one citizen and, if one is fearsome, walk away from the closest.
     * Returns early for brave citizens (BRAVERY≥0.45) with no fear-edges.
     */
    public static void reactToThreats(final EntityCitizen citizen, final ServerLevel level, final CitizenBrain brain)
    {
        // Fast path: a confident citizen with no fear-edges to speak of never flees.
        if (!hasThreatMemory(brain) && brain.personality.get(Trait.BRAVERY) >= 0.45)
        {
            // Below 0.45 bravery the scan still runs without memories, because hostiles carry
            // innate dread.
            return;
        }
        // The box grows 7 blocks on every axis, so its corners reach farther than 7.
        final AABB box = citizen.getBoundingBox().inflate(SCAN_RANGE);
        // Candidates are hostile mobs plus anything the citizen holds a strong FEARS or RESENTS
        // edge toward.
        final List<Entity> around = level.getEntities(citizen, box,
          e -> e.isAlive()
            && (e instanceof Enemy || isPersonallyFeared(brain, e)));
        if (around.isEmpty())
        {
            return;
        }
        // Choose the closest threat the mind would flee from.
        Entity fleeFrom = null;
        double best = Double.MAX_VALUE;
        for (final Entity e : around)
        {
            final String id = CitizenBridge.nodeId(e);
            // Only hostile mobs get innate dread. Other entities flee purely on remembered edges.
            final double innate = e instanceof Enemy ? INNATE_HOSTILE_DREAD : 0.0;
            if (DecisionEngine.threatResponse(brain, id, innate) != BehaviorPlan.ThreatResponse.FLEE)
            {
                continue;
            }
            // Squared distance gives the same ordering as true distance without a square root.
            final double d = e.distanceToSqr(citizen);
            if (d < best)
            {
                best = d;
                fleeFrom = e;
            }
        }
        if (fleeFrom == null)
        {
            return;
        }
        // Walk directly away.
        Vec3 self = citizen.position();
        Vec3 away = self.subtract(fleeFrom.position());
        // When both stand on nearly the same spot the direction is undefined, so +x is used to
        // avoid normalising a zero vector.
        if (away.lengthSqr() < 1.0e-4)
        {
            away = new Vec3(1, 0, 0);
        }
        // The target is 8 blocks out along the full 3D direction, so height differences tilt it
        // too.
        away = away.normalize().scale(8.0);
        final Vec3 target = self.add(away);
        citizen.getNavigation().moveTo(target.x, target.y, target.z, FLEE_SPEED);
    }

    /** Any FEARS/RESENTS memory edge above a trivial weight? */
    private static boolean hasThreatMemory(final CitizenBrain brain)
    {
        // The 0.25 weight threshold is the same one has() uses, which keeps the fast path and the
        // entity filter consistent.
        for (final KnowledgeEdge e : brain.graph.outgoing("self"))
        {
            if ((e.type == EdgeType.FEARS
                  || e.type == EdgeType.RESENTS)
                && e.weight > 0.25)
            {
                return true;
            }
        }
        return false;
    }

    /** Does the mind actively hold a FEARS or RESENTS edge toward this entity? */
    private static boolean isPersonallyFeared(final CitizenBrain brain, final Entity e)
    {
        final String id = CitizenBridge.nodeId(e);
        return has(brain, id, EdgeType.FEARS)
            || has(brain, id, EdgeType.RESENTS);
    }

    private static boolean has(final CitizenBrain brain, final String id,
                               final EdgeType type)
    {
        final KnowledgeEdge edge =
          brain.graph.edge(KnowledgeEdge.key("self", type, id));
        return edge != null && edge.weight > 0.25;
    }
}
