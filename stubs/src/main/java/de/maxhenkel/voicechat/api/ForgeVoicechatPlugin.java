// Stand-in for Simple Voice Chat's server API (de.maxhenkel.voicechat.api), written for ColonyMind's host; not the real API.
package de.maxhenkel.voicechat.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a voice chat plugin class; the host finds it in the mod's classes and starts it at server start. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ForgeVoicechatPlugin {
}
