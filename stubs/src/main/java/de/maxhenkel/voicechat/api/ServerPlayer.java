// Stand-in for Simple Voice Chat's server API (de.maxhenkel.voicechat.api), written for ColonyMind's host; not the real API.
package de.maxhenkel.voicechat.api;

/** The voice chat's view of a connected player. */
public class ServerPlayer extends Entity {
    public ServerPlayer(Object player) {
        super(player);
    }

    public Object getPlayer() {
        return getEntity();
    }
}
