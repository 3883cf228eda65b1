// Stand-in for MineColonies, written for ColonyMind's host; not the real API.
package com.minecolonies.core.entity.citizen;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.ICitizenDataView;
import com.minecolonies.core.colony.CitizenData;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

/** A colonist's body: named by its data, walking where its navigation is sent. */
public class EntityCitizen extends LivingEntity {
    public static final EntityType<EntityCitizen> TYPE = EntityType.register("minecolonies", "citizen", 0.6f, 1.8f);

    private final CitizenData data;
    private final PathNavigation navigation = new PathNavigation(this);

    public EntityCitizen(Level level, CitizenData data) {
        super(TYPE, level, data.getName());
        this.data = data;
    }

    public ICitizenData getCitizenData() { return data; }
    public ICitizenDataView getCitizenDataView() { return data; }
    public PathNavigation getNavigation() { return navigation; }

    @Override public Component getName() { return Component.literal(data.getName()); }
    /**
     * Only advances navigation; the game's living entities also run movement, physics and AI each
     * tick.
     */
    @Override public void tick() { navigation.tick(); }
}
