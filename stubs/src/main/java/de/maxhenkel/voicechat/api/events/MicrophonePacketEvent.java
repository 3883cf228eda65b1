// Stand-in for Simple Voice Chat's server API (de.maxhenkel.voicechat.api), written for ColonyMind's host; not the real API.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

/** A microphone frame arrived from a player's connection. */
public class MicrophonePacketEvent {
    private final VoicechatServerApi api;
    private final VoicechatConnection sender;
    private final MicrophonePacket packet;

    public MicrophonePacketEvent(VoicechatServerApi api, VoicechatConnection sender, MicrophonePacket packet) {
        this.api = api;
        this.sender = sender;
        this.packet = packet;
    }

    public VoicechatServerApi getVoicechat() {
        return api;
    }

    public VoicechatConnection getSenderConnection() {
        return sender;
    }

    public MicrophonePacket getPacket() {
        return packet;
    }
}
