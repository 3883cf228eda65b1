// Stand-in for the Simple Voice Chat mod's server side (plugin loading, microphones), written for
// ColonyMind's host; not the real mod.
package stubs.host;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.util.Arrays;

import stubs.services.ToneCodec;

/**
 * Starts the voice chat plugins found in the mod's classes at server start, and gives the host the
 * line {@code mic <text>}: the player speaks the text (the tone codec's speech at 48 kHz) as 20 ms
 * microphone frames from its connection, then stops talking.
 */
public final class VoiceChat {
    private static final int RATE = 48_000;
    private static final int FRAME = RATE / 50;
    private static VoicechatServerApi api;
    private static EventRegistration events;

    private VoiceChat() {}

    /** Constructs each {@code @ForgeVoicechatPlugin} class and gives it initialize and registerEvents. */
    public static void start(ServerHost host) {
        api = new VoicechatServerApi(host.runDir().resolve("voice"));
        events = new EventRegistration();
        for (Class<?> cls : Loader.annotated(ForgeVoicechatPlugin.class)) {
            try {
                VoicechatPlugin plugin = (VoicechatPlugin) cls.getConstructor().newInstance();
                plugin.initialize(api);
                plugin.registerEvents(events);
                Console.print("[voicechat] plugin " + plugin.getPluginId() + " started");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not start voice chat plugin " + cls.getName(), e);
            }
        }
    }

    /** {@code mic <text>}; false for any other line. */
    public static boolean line(ServerHost host, String line) {
        if (!line.startsWith("mic ") || events == null) return false;
        String text = line.substring(4).strip();
        short[] speech = ToneCodec.encode(text, RATE);
        VoicechatConnection from = new VoicechatConnection(new ServerPlayer(host.player()));
        // The last frame is padded with silence to the full 20 ms.
        for (int at = 0; at < speech.length; at += FRAME) {
            byte[] frame = ToneCodec.toBytes(Arrays.copyOfRange(speech, at, at + FRAME));
            events.post(new MicrophonePacketEvent(api, from, new MicrophonePacket(frame)));
        }
        Console.print("[mic] " + host.player().getName().getString() + ": \"" + text + "\" ("
                + (speech.length + FRAME - 1) / FRAME + " frames of 20 ms, then silence)");
        return true;
    }
}
