package com.garratia.colonymind.neoforge.bridge;

import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.i18n.MobNames;
import com.garratia.colonymind.core.perception.PerceptType;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

/**
 * Translation layer between MineColonies' entity world and the framework-neutral
 * {@link com.garratia.colonymind.core.brain colonymind-core}. Everything that needs to
 * know about {@link EntityCitizen} lives here; the core never does.
 */
public final class CitizenBridge {
    private CitizenBridge() {}

    /** Brain-map key for a citizen: {@code colonyId:citizenId}. */
    public static String brainKey(int colonyId, int citizenId) {
        // Example: colony 3, citizen 17 gives "3:17". CitizenSense keys snapshots by this, so
        // forget() must be passed the same string.
        return colonyId + ":" + citizenId;
    }

    /** Building style (structure pack) of a colony, defaulting to "settler". */
    public static String colonyStyle(IColony colony) {
        // Any failure, not just a null pack, falls back to "settler", so style lookup never
        // throws.
        try {
            String s = colony.getStructurePack();
            return s == null ? "settler" : s;
        } catch (Throwable t) {
            return "settler";
        }
    }

    /** The model-graph node id for any entity a citizen can perceive. */
    public static String nodeId(Entity e) {
        if (e instanceof EntityCitizen c && c.getCitizenData() != null) {
            // Uses the same "person:colony:citizen" form as the partner and child ids built in
            // CitizenSense, so the same person maps to one node.
            return "person:" + c.getCitizenData().getColony().getID() + ":" + c.getCitizenData().getId();
        }
        if (e instanceof Player p) {
            // Players are keyed by UUID, which cannot take the colony:citizen form of citizen ids.
            return "person:player:" + p.getStringUUID();
        }
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
        // Only the registry path is kept, so same-named entity types from different namespaces
        // share one node id.
        return "mob:" + key.getPath();
    }

    public static NodeType nodeType(Entity e) {
        // Anything that is not a citizen or player, hostile mobs included, becomes a creature
        // node.
        if (e instanceof EntityCitizen || e instanceof Player) return NodeType.PERSON;
        return NodeType.CREATURE;
    }

    public static String nodeLabel(Entity e) {
        if (e instanceof EntityCitizen c) return c.getName().getString();
        if (e instanceof Player p) return p.getGameProfile().getName();
        return MobNames.en(path(e));
    }

    public static String nodeLabelFr(Entity e) {
        if (e instanceof EntityCitizen c) return c.getName().getString();
        if (e instanceof Player p) return p.getGameProfile().getName();
        return MobNames.fr(path(e));
    }

    private static String path(Entity e) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath();
    }

    /**
     * Classifies a sighted entity into a percept type (beyond the citizen's self).
     * Returns {@code null} for things that are not worth recording.
     */
    public static PerceptType classifySight(Entity self, Entity other) {
        if (other == self) return null;
        // Persons are checked first, so a citizen or player is never classed by the Enemy or
        // Animal tests. Entities of any other kind give null.
        if (other instanceof EntityCitizen || other instanceof Player) return PerceptType.SAW_PERSON;
        if (other instanceof Enemy) return PerceptType.SAW_HOSTILE;
        if (other instanceof Animal) return PerceptType.SAW_CREATURE;
        return null;
    }

    /** Safe colony display name, falling back to "the colony". */
    public static String safeColonyName(IColony colony) {
        try {
            String n = colony.getName();
            return (n == null || n.isEmpty()) ? "the colony" : n;
        } catch (Throwable t) {
            return "the colony";
        }
    }

    /** Id of the colony a citizen lives in, read from its citizen data; 0 when unknown. */
    public static int colonyId(EntityCitizen c) {
        ICitizenData d = c.getCitizenData();
        // Returns 0 when the citizen data or its colony is missing.
        return d != null && d.getColony() != null ? d.getColony().getID() : 0;
    }
}
