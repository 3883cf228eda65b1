// Stand-in for Simple Voice Chat's server API (de.maxhenkel.voicechat.api), written for ColonyMind's host; not the real API.
package de.maxhenkel.voicechat.api.packets;

/** One 20 ms frame from a player's microphone. */
public class MicrophonePacket {
    private final byte[] data;

    public MicrophonePacket(byte[] data) {
        this.data = data;
    }

    public byte[] getOpusEncodedData() {
        return data;
    }
}
