package com.garratia.colonymind.core.voice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** PCM helpers for the voice path: 48 kHz mic audio down to a 16 kHz WAV for speech-to-text. */
public final class AudioUtil {
    private AudioUtil() {}

    /** 48 kHz to 16 kHz: each output sample is the mean of three input samples; a partial tail is dropped. */
    public static short[] downsample48to16(short[] in) {
        short[] out = new short[in.length / 3];
        for (int i = 0; i < out.length; i++) {
            out[i] = (short) ((in[i * 3] + in[i * 3 + 1] + in[i * 3 + 2]) / 3);
        }
        return out;
    }

    /** Mono PCM16 samples wrapped in a 44-byte RIFF/WAVE header (little-endian). */
    public static byte[] pcmToWav(short[] pcm, int sampleRate) {
        int dataLen = pcm.length * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataLen).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(dataLen);
        for (short s : pcm) b.putShort(s);
        return b.array();
    }
}
