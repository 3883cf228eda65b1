// Stand-in for Simple Voice Chat's server API (de.maxhenkel.voicechat.api), written for ColonyMind's host; not the real API.
package de.maxhenkel.voicechat.api.audiochannel;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.host.Console;
import stubs.services.ToneCodec;

/**
 * Plays 48 kHz mono audio on a channel. The stand-in has no listeners' speakers: what would be heard
 * is written to a WAV file and announced with one printed line (including the speech read back).
 */
public class AudioPlayer {
    private static final int RATE = 48_000;
    private final EntityAudioChannel channel;
    private final short[] audio;
    private final Path file;

    public AudioPlayer(EntityAudioChannel channel, short[] audio, Path file) {
        this.channel = channel;
        this.audio = audio;
        this.file = file;
    }

    public void startPlaying() {
        ByteBuffer wav = ByteBuffer.allocate(44 + audio.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + audio.length * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(audio.length * 2);
        for (short s : audio) wav.putShort(s);
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, wav.array());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Console.print(String.format("[voice] %s speaks (%s, heard within %.0f blocks): %.2f s -> %s \"%s\"",
                channel.entity().getName().getString(), channel.category(), channel.distance(),
                audio.length / (double) RATE, file, ToneCodec.decode(audio, RATE)));
    }
}
