// Stand-in for Simple Voice Chat's server API (de.maxhenkel.voicechat.api), written for ColonyMind's host; not the real API.
package de.maxhenkel.voicechat.api;

/** The API handed to a plugin's initialize. */
public interface VoicechatApi {
}
