/*
 * Checks the audio helpers. Samples at 48 kHz are averaged down to 16 kHz and then wrapped in a
 * mono 16-bit WAV, whose header fields are read back at fixed offsets.
 */
package com.garratia.colonymind.core.voice;

import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class AudioUtilTest {

    @Test
    void downsamplesByAveragingTriplesIntoA16kWav() {
        // Each group of three samples becomes its mean: (3+6+9)/3 = 6, and (-300-300-301)/3 =
        // -300.33 comes out as -300; the lone 7 is dropped.
        short[] down = AudioUtil.downsample48to16(new short[]{3, 6, 9, -300, -300, -301, 7});
        assertArrayEquals(new short[]{6, -300}, down);   // the partial tail is dropped

        byte[] wav = AudioUtil.pcmToWav(down, 16000);
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte header plus two 2-byte samples gives 48 bytes.
        assertEquals(48, wav.length);
        assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
        // The RIFF size field is the file length minus 8.
        assertEquals(40, b.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, StandardCharsets.US_ASCII));
        assertEquals(1, b.getShort(22));          // mono
        assertEquals(16000, b.getInt(24));
        assertEquals(32000, b.getInt(28));        // byte rate
        assertEquals(16, b.getShort(34));         // bits
        assertEquals("data", new String(wav, 36, 4, StandardCharsets.US_ASCII));
        // The data chunk length is 4 bytes for the two samples, which follow at offsets 44 and 46.
        assertEquals(4, b.getInt(40));
        assertEquals(6, b.getShort(44));
        assertEquals(-300, b.getShort(46));
    }
}
