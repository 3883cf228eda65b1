// Stand-in for Simple Voice Chat's server API (de.maxhenkel.voicechat.api), written for ColonyMind's host; not the real API.
package de.maxhenkel.voicechat.api;

/** The voice chat's view of a game entity. */
public class Entity {
    private final Object entity;

    public Entity(Object entity) {
        this.entity = entity;
    }

    public Object getEntity() {
        return entity;
    }
}
