// Stand-in for Simple Voice Chat's server API (de.maxhenkel.voicechat.api), written for ColonyMind's host; not the real API.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.audiochannel.AudioPlayer;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;

import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The server side of the voice chat: codecs, entity-bound audio channels and their players. */
public class VoicechatServerApi implements VoicechatApi {
    private final Path voiceDir;
    private final Map<String, Integer> played = new ConcurrentHashMap<>();

    /** Audio played on channels is written as WAV files under {@code voiceDir}. */
    public VoicechatServerApi(Path voiceDir) {
        this.voiceDir = voiceDir;
    }

    public OpusDecoder createDecoder() {
        return new OpusDecoder();
    }

    public OpusEncoder createEncoder() {
        return new OpusEncoder();
    }

    public Entity fromEntity(Object entity) {
        return new Entity(entity);
    }

    /** A channel whose sound comes from the entity; null when it is no (living) game entity. */
    public EntityAudioChannel createEntityAudioChannel(UUID id, Entity entity) {
        return entity.getEntity() instanceof net.minecraft.world.entity.Entity e && e.isAlive()
                ? new EntityAudioChannel(id, e) : null;
    }

    public AudioPlayer createAudioPlayer(EntityAudioChannel channel, OpusEncoder encoder, short[] audio) {
        String name = channel.entity().getName().getString().replaceAll("[^A-Za-z0-9_-]+", "_");
        return new AudioPlayer(channel, audio, voiceDir.resolve(name + "-" + played.merge(name, 1, Integer::sum) + ".wav"));
    }
}
