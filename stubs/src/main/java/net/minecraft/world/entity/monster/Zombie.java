// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A zombie: a hostile mob standing where the host puts it. */
public class Zombie extends LivingEntity implements Enemy {
    public Zombie(Level level) { super(EntityType.ZOMBIE, level, "Zombie"); }
}
