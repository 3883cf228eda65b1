// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {}
