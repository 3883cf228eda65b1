// Stand-in for Simple Voice Chat's server API (de.maxhenkel.voicechat.api), written for ColonyMind's host; not the real API.
package de.maxhenkel.voicechat.api.opus;

/** Handed to an audio player; the stand-in plays raw samples, so it holds no state. */
public class OpusEncoder {
}
