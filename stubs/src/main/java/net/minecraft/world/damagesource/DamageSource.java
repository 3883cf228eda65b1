// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** What caused damage: the attacking entity, or null (fall, fire, /kill). */
public class DamageSource {
    private final Entity attacker;

    public DamageSource(Entity attacker) { this.attacker = attacker; }

    public Entity getEntity() { return attacker; }
}
