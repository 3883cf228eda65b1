// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** A kind of entity: its registry id and its size. */
public final class EntityType<T extends Entity> {
    public static final EntityType<Entity> PLAYER = register("minecraft", "player", 0.6f, 1.8f);
    public static final EntityType<Entity> ZOMBIE = register("minecraft", "zombie", 0.6f, 1.95f);
    public static final EntityType<Entity> COW = register("minecraft", "cow", 0.9f, 1.4f);

    public final float width;
    public final float height;

    private EntityType(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public static <T extends Entity> EntityType<T> register(String namespace, String path, float width, float height) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath(namespace, path),
                new EntityType<>(width, height));
    }
}
