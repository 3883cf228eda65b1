package com.garratia.colonymind.neoforge.voice;

import com.garratia.colonymind.core.brain.CitizenBrain;
import com.garratia.colonymind.core.graph.NodeType;
import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.perception.Percept;
import com.garratia.colonymind.core.perception.PerceptType;
import com.garratia.colonymind.core.voice.AudioUtil;
import com.garratia.colonymind.neoforge.ColonyMind;
import com.garratia.colonymind.neoforge.bridge.CitizenBridge;
import com.garratia.colonymind.neoforge.store.BrainStore;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.AudioPlayer;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Simple Voice Chat addon. Mic audio is buffered per player and, once an utterance ends,
 * transcribed off-thread. If the player is looking at a citizen, the citizen answers aloud through
 * a 3D SVC audio channel attached to the citizen entity, and nearby citizens overhear the talk.
 *
 * Network calls run on the shared {@link VoiceService} worker; brain reads and mutations happen on
 * the server thread. The SVC event side only buffers audio and hands clips off.
 */
@ForgeVoicechatPlugin
public class ColonyMindVoicechatPlugin implements VoicechatPlugin {

    /** Silence between mic packets that ends an utterance (ms). */
    private static final int SILENCE_MS = 700;
    /** Hard cap on one utterance (samples at 48 kHz) ≈ 12 s. */
    private static final int MAX_SAMPLES = 48_000 * 12;

    /**
     * Captured from the first microphone event; speak does nothing until then.
     */
    private VoicechatServerApi serverApi;
    /**
     * One decoder per player, created lazily on that player's first packet, since a decoder keeps
     * the state of one stream.
     */
    private final ConcurrentHashMap<UUID, OpusDecoder> decoders = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Buffer> buffers = new ConcurrentHashMap<>();

    @Override
    public String getPluginId() {
        return "colonymind";
    }

    @Override
    public void initialize(VoicechatApi api) {
        // Daemon thread, so it never keeps the JVM alive at shutdown.
        Thread flusher = new Thread(this::flushLoop, "ColonyMind-VoiceFlush");
        flusher.setDaemon(true);
        flusher.start();
    }

    @Override
    public void registerEvents(EventRegistration reg) {
        reg.registerEvent(MicrophonePacketEvent.class, this::onMicrophone);
    }

    // ---- SVC event side (fast — only buffers and hands off) -------------------------------------

    private void onMicrophone(MicrophonePacketEvent event) {
        // With speech-to-text unusable, packets are dropped before any buffer is created.
        if (!VoiceService.config().sttUsable()) {
            return;
        }
        VoicechatServerApi api = event.getVoicechat();
        this.serverApi = api;
        VoicechatConnection sender = event.getSenderConnection();
        if (sender == null) {
            return;
        }
        Object raw = sender.getPlayer().getPlayer();
        if (!(raw instanceof ServerPlayer player)) {
            return;
        }
        byte[] opus = event.getPacket().getOpusEncodedData();
        // An empty packet still reaches append, which refreshes lastPacket. It keeps the utterance
        // open without adding samples.
        short[] pcm = opus.length == 0 ? new short[0]
                : decoders.computeIfAbsent(player.getUUID(), u -> api.createDecoder()).decode(opus);
        // The buffer keeps the ServerPlayer seen on its first packet and is removed once that
        // player disconnects.
        Buffer buf = buffers.computeIfAbsent(player.getUUID(), u -> new Buffer(player));
        buf.append(pcm);
    }

    private void flushLoop() {
        while (true) {
            try {
                // Polling every 200 ms flushes a clip 700–900 ms after the last packet, or as soon
                // as it reaches MAX_SAMPLES (576,000 samples, 12 s).
                Thread.sleep(200);
                long now = System.currentTimeMillis();
                for (Buffer buf : buffers.values()) {
                    boolean ready = now - buf.lastPacket > SILENCE_MS || buf.samples() >= MAX_SAMPLES;
                    // claim and drain run back to back on this thread, so each clip is submitted
                    // once. Packets arriving afterwards start a fresh clip.
                    if (buf.samples() > 0 && ready && buf.claim()) {
                        short[] clip = buf.drain();
                        VoiceService.pool().submit(() -> process(buf.player, clip));
                    }
                    if (buf.player.hasDisconnected()) {
                        buffers.remove(buf.player.getUUID());
                        decoders.remove(buf.player.getUUID());
                    }
                }
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                ColonyMind.LOGGER.debug("[ColonyMind] voice flush error: {}", e.toString());
            }
        }
    }

    // ---- Off-thread: transcribe -----------------------------------------------------------------

    private void process(ServerPlayer player, short[] pcm48k) {
        try {
            if (player.hasDisconnected()) {
                buffers.remove(player.getUUID());
                decoders.remove(player.getUUID());
                return;
            }
            // 12,000 samples at 48 kHz is 0.25 s; after downsampling the shortest accepted clip is
            // 4,000 samples at 16 kHz.
            if (pcm48k.length < 12_000) { // < 0.25 s of speech — ignore
                return;
            }
            Lang lang = VoiceService.config().conversation.language;
            String langHint = lang == Lang.FR ? "fr" : "en";
            byte[] wav = AudioUtil.pcmToWav(AudioUtil.downsample48to16(pcm48k), 16000);
            String transcript = VoiceService.transcribe(wav, langHint);
            if (transcript == null || transcript.isBlank()) {
                return;
            }
            // Brains are touched on the server thread, so the transcript is handed back there.
            player.server.execute(() -> handleUtterance(player, transcript));
        } catch (Exception e) {
            ColonyMind.LOGGER.debug("[ColonyMind] STT/process failed: {}", e.toString());
        }
    }

    // ---- Server thread: the talk itself ---------------------------------------------------------

    private void handleUtterance(ServerPlayer player, String text) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        EntityCitizen target = lookedAtCitizen(player, VoiceService.config().talkRange);
        if (target == null || target.getCitizenData() == null) {
            return; // not looking at a citizen
        }
        ICitizenData data = target.getCitizenData();
        BrainStore store = BrainStore.get(level.getServer());
        CitizenBrain brain = store.getOrCreate(CitizenBridge.brainKey(data.getColony().getID(), data.getId()),
                CitizenBridge.colonyStyle(data.getColony()));
        // The brain replies in the configured service language.
        brain.lang = VoiceService.config().conversation.language;
        // Game time, not wall time, stamps the overheard percepts and the request.
        long now = level.getGameTime();
        String playerName = player.getGameProfile().getName();

        // Citizens nearby overhear the conversation.
        overhear(level, target, playerName, now);

        // The callback fires later on the server thread, so the target is re-checked there because
        // it may have died or lost its data meanwhile. 0.30 is passed as playerTrust.
        VoiceService.converse(level.getServer(), brain, data.getName(), playerName,
                player.getStringUUID(), text, "Speaking face to face in the colony.", 0.30, now, reply -> {
                    // Marked dirty on every callback, null replies included.
                    store.setDirty();
                    if (reply == null || reply.isBlank() || !target.isAlive() || target.getCitizenData() == null) {
                        return;
                    }
                    // The reply is only spoken by the citizen, not posted to chat.
                    speak(target, reply, brain.lang);
                });
    }

    /** Speak {@code reply} aloud, tied 3D to the citizen entity. Best-effort. */
    private void speak(EntityCitizen citizen, String reply, Lang lang) {
        if (!VoiceService.config().ttsUsable() || serverApi == null) {
            return;
        }
        // Per-citizen voice: picked by gender plus a stable per-citizen seed so different
        // people don't all sound the same.
        ICitizenData cdata = citizen.getCitizenData();
        String voiceId;
        if (cdata != null && cdata.getColony() != null) {
            // The same colony and citizen id always give the same seed, so a citizen keeps one
            // voice across replies. For example, colony 3, citizen 5 gives 3 × 2654435761 + 5 =
            // 7,963,307,288.
            long seed = (long) cdata.getColony().getID() * 2654435761L + cdata.getId();
            voiceId = VoiceService.config().voiceFor(cdata.isFemale(), seed);
        } else {
            voiceId = VoiceService.config().ttsVoiceId;
        }
        // Voice choice reads citizen data here on the server thread. Synthesis and channel setup
        // block, so they run on the shared pool.
        VoiceService.pool().submit(() -> {
            try {
                short[] audio = VoiceService.synthesize(reply, lang, voiceId);
                if (audio.length == 0) {
                    return;
                }
                // A fresh channel per reply, so overlapping replies from one citizen play on
                // separate channels.
                EntityAudioChannel channel = serverApi.createEntityAudioChannel(UUID.randomUUID(),
                        serverApi.fromEntity(citizen));
                if (channel == null) {
                    return;
                }
                channel.setCategory("colonymind");
                // Audible to at least 8 blocks: talkRange 3 gives 8, talkRange 10 gives 20.
                channel.setDistance((float) Math.max(8, VoiceService.config().talkRange * 2));
                AudioPlayer audioPlayer = serverApi.createAudioPlayer(channel, serverApi.createEncoder(), audio);
                audioPlayer.startPlaying();
            } catch (Exception e) {
                ColonyMind.LOGGER.debug("[ColonyMind] TTS/play failed: {}", e.toString());
            }
        });
    }

    /** Citizens with an existing brain within overhear range of the target perceive the talk as social chat. */
    private void overhear(ServerLevel level, EntityCitizen speakerTarget, String playerName, long now) {
        double r = VoiceService.config().overhearRange;
        AABB box = speakerTarget.getBoundingBox().inflate(r);
        BrainStore store = BrainStore.get(level.getServer());
        for (Entity e : level.getEntities(speakerTarget, box, en -> en instanceof EntityCitizen && en.isAlive())) {
            EntityCitizen witness = (EntityCitizen) e;
            if (witness == speakerTarget) {
                continue;
            }
            ICitizenData wd = witness.getCitizenData();
            if (wd == null || wd.getColony() == null) {
                continue;
            }
            // peek, not getOrCreate, so overhearing never creates a brain for a bystander.
            CitizenBrain wb = store.peek(CitizenBridge.brainKey(wd.getColony().getID(), wd.getId()));
            if (wb == null) {
                continue;
            }
            wb.perceive(new Percept(PerceptType.SOCIAL_CHAT, now)
                    .subject("person:player:" + playerName, NodeType.PERSON, playerName)
                    .intensity(0.25));
            // Marked once per witness that perceived the chat.
            store.setDirty();
        }
    }

    /** The citizen the player is looking at (within range), or null — look-to-talk targeting. */
    private static EntityCitizen lookedAtCitizen(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition(1f);
        Vec3 look = player.getViewVector(1f);
        Vec3 end = eye.add(look.scale(range));
        // The search box covers the whole look ray plus 1.5 blocks on each side, so entities near
        // its end are found.
        AABB box = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.5);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, end, box,
                en -> en instanceof EntityCitizen && en.isAlive(), range * range);
        return hit == null ? null : (EntityCitizen) hit.getEntity();
    }

    // ---- Per-player utterance buffer ------------------------------------------------------------

    private static final class Buffer {
        final ServerPlayer player;
        short[] data = new short[0];
        /**
         * volatile because the flusher thread reads it without taking the lock.
         */
        volatile long lastPacket = System.currentTimeMillis();
        private boolean processing = false;

        Buffer(ServerPlayer player) {
            this.player = player;
        }

        synchronized void append(short[] pcm) {
            lastPacket = System.currentTimeMillis();
            // lastPacket is refreshed even when the packet is dropped. Once MAX_SAMPLES is reached
            // further audio is discarded, so a clip can exceed the cap by at most one packet.
            if (pcm.length == 0 || data.length >= MAX_SAMPLES) {
                return;
            }
            short[] merged = new short[data.length + pcm.length];
            System.arraycopy(data, 0, merged, 0, data.length);
            System.arraycopy(pcm, 0, merged, data.length, pcm.length);
            data = merged;
        }

        synchronized int samples() {
            return data.length;
        }

        /** Marks this buffer busy; returns false if an utterance is already being processed. */
        synchronized boolean claim() {
            if (processing) {
                return false;
            }
            processing = true;
            return true;
        }

        /**
         * Also clears the claim, returning the buffer to idle.
         */
        synchronized short[] drain() {
            short[] d = data;
            data = new short[0];
            processing = false;
            return d;
        }
    }
}
