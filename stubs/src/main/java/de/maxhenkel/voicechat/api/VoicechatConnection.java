// Stand-in for Simple Voice Chat's server API (de.maxhenkel.voicechat.api), written for ColonyMind's host; not the real API.
package de.maxhenkel.voicechat.api;

/** A player's voice connection. */
public class VoicechatConnection {
    private final ServerPlayer player;

    public VoicechatConnection(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
