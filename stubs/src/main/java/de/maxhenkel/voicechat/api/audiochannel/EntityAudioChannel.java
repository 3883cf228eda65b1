// Stand-in for Simple Voice Chat's server API (de.maxhenkel.voicechat.api), written for ColonyMind's host; not the real API.
package de.maxhenkel.voicechat.api.audiochannel;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

/** Sound that comes from an entity, heard within a distance, in a volume category. */
public class EntityAudioChannel {
    private final UUID id;
    private final Entity entity;
    private String category = "";
    private float distance = 16;

    public EntityAudioChannel(UUID id, Entity entity) {
        this.id = id;
        this.entity = entity;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public Entity entity() {
        return entity;
    }

    public String category() {
        return category;
    }

    public float distance() {
        return distance;
    }
}
