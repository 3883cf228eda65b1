// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A passive animal. */
public abstract class Animal extends LivingEntity {
    protected Animal(EntityType<?> type, Level level, String name) { super(type, level, name); }
}
