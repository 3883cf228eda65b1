// Stand-in for the speech of the text-to-speech and speech-to-text services (ElevenLabs, Mistral),
// written for ColonyMind's hosts; not a real speech codec.
package stubs.services;

/**
 * A stand-in speech codec: each character becomes one 30 ms sine tone whose pitch names the
 * character, so speech survives resampling and can be read back from the samples at any rate
 * whose 30 ms is a whole number of samples (16, 24, 48 kHz).
 */
public final class ToneCodec {
    /** The characters a tone can name; anything else is skipped when encoding. */
    static final String SYMBOLS = " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,!?'\"-:;()@#"
            + "\u00e9\u00e8\u00ea\u00eb\u00e0\u00e2\u00e7\u00f9\u00fb\u00f4\u00ee\u00ef\u00c9";
    static final int BASE_HZ = 400;
    static final int STEP_HZ = 36;
    static final int TONE_MS = 30;
    private static final double AMPLITUDE = 9000;

    private ToneCodec() {}

    /** Speech for {@code text} as 16-bit samples at {@code rate} Hz. */
    public static short[] encode(String text, int rate) {
        int seg = rate * TONE_MS / 1000;
        StringBuilder kept = new StringBuilder();
        for (char c : text.toCharArray()) if (SYMBOLS.indexOf(c) >= 0) kept.append(c);
        short[] out = new short[kept.length() * seg];
        for (int k = 0; k < kept.length(); k++) {
            double hz = BASE_HZ + STEP_HZ * SYMBOLS.indexOf(kept.charAt(k));
            for (int i = 0; i < seg; i++) {
                out[k * seg + i] = (short) Math.round(AMPLITUDE * Math.sin(2 * Math.PI * hz * i / rate));
            }
        }
        return out;
    }

    /** Reads the characters back; quiet stretches (silence, padding) are skipped. */
    public static String decode(short[] pcm, int rate) {
        int seg = rate * TONE_MS / 1000;
        int margin = seg / 8;
        StringBuilder text = new StringBuilder();
        for (int start = 0; start + seg <= pcm.length; start += seg) {
            int from = start + margin, to = start + seg - margin;
            double energy = 0;
            for (int i = from; i < to; i++) energy += (double) pcm[i] * pcm[i];
            if (Math.sqrt(energy / (to - from)) < AMPLITUDE / 10) continue;
            // Pitch from the time between the first and last upward zero crossing, found to a
            // fraction of a sample by linear interpolation.
            double first = -1, last = -1;
            int cycles = -1;
            for (int i = from + 1; i < to; i++) {
                if (pcm[i - 1] < 0 && pcm[i] >= 0) {
                    double t = i - 1 + (double) -pcm[i - 1] / (pcm[i] - pcm[i - 1]);
                    if (first < 0) first = t;
                    last = t;
                    cycles++;
                }
            }
            if (cycles < 1) continue;
            double hz = cycles * rate / (last - first);
            int index = (int) Math.round((hz - BASE_HZ) / STEP_HZ);
            if (index >= 0 && index < SYMBOLS.length()) text.append(SYMBOLS.charAt(index));
        }
        return text.toString();
    }

    /** Samples as little-endian 16-bit bytes. */
    public static byte[] toBytes(short[] pcm) {
        byte[] b = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            b[2 * i] = (byte) pcm[i];
            b[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        return b;
    }

    /** Little-endian 16-bit bytes as samples; an odd last byte is dropped. */
    public static short[] fromBytes(byte[] b, int off, int len) {
        short[] pcm = new short[len / 2];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) ((b[off + 2 * i] & 0xFF) | (b[off + 2 * i + 1] << 8));
        }
        return pcm;
    }
}
