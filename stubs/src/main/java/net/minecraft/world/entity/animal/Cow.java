// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A cow. */
public class Cow extends Animal {
    public Cow(Level level) { super(EntityType.COW, level, "Cow"); }
}
