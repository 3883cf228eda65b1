// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.world.entity;

import java.util.Locale;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import stubs.host.Console;

/** An entity with health that can be hurt and die; both post their NeoForge events. */
public abstract class LivingEntity extends Entity {
    private float health = 20;

    protected LivingEntity(EntityType<?> type, Level level, String name) {
        super(type, level, name);
    }

    /** Takes {@code amount} damage from {@code source}; dies at 0 health. */
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive()) return false;
        NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        health = Math.max(0, health - amount);
        Console.print(String.format(Locale.ROOT, "[hurt] %s hurt by %s for %.1f (health %.1f)", getName().getString(),
                source.getEntity() == null ? "nothing" : source.getEntity().getName().getString(), amount, health));
        if (health <= 0) die(source);
        return true;
    }

    /** Dies now: posts {@link LivingDeathEvent}; the level removes the body after the tick. */
    public void die(DamageSource source) {
        health = 0;
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        Console.print("[death] " + getName().getString() + " died");
    }

    @Override
    public boolean isAlive() { return super.isAlive() && health > 0; }
}
