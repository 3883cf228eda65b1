// Stand-in for Simple Voice Chat's server API (de.maxhenkel.voicechat.api), written for ColonyMind's host; not the real API.
package de.maxhenkel.voicechat.api.opus;

import stubs.services.ToneCodec;

/** The stand-in's "Opus" frames are plain PCM16LE, so decoding reads the bytes as samples. */
public class OpusDecoder {
    public short[] decode(byte[] frame) {
        return ToneCodec.fromBytes(frame, 0, frame.length);
    }
}
