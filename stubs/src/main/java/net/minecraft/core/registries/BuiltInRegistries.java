// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/** The game's registries (only the entity types here). */
public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

    private BuiltInRegistries() {}

    /** Ids of registered objects. */
    public static final class Registry<T> {
        private final Map<T, ResourceLocation> keys = new ConcurrentHashMap<>();

        public <V extends T> V register(ResourceLocation id, V value) {
            keys.put(value, id);
            return value;
        }

        public ResourceLocation getKey(T value) { return keys.get(value); }
    }
}
