/*
 * Checks VoiceConfigCodec in both directions, including the nested conversation LlmConfig. A
 * changed config must round-trip to identical JSON. Bad input must keep the defaults field by
 * field.
 */
package com.garratia.colonymind.core.voice;

import com.garratia.colonymind.core.i18n.Lang;
import com.garratia.colonymind.core.llm.LlmConfig;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class VoiceConfigCodecTest {

    @Test
    void roundTripKeepsEveryFieldIncludingTheConversationConfig() {
        VoiceConfig c = new VoiceConfig();
        c.enabled = true;
        // Conversation settings live in a nested LlmConfig and must be saved and restored along
        // with the voice fields.
        c.conversation.mode = LlmConfig.Mode.CLI;
        c.conversation.language = Lang.FR;
        c.conversation.apiKey = "sk-\"1\"";
        c.sttEnabled = true;
        c.sttEndpoint = "http://127.0.0.1:9/v1/audio/transcriptions";
        c.ttsVoicesFemale = "a, b";
        c.talkRange = 4.5;
        c.perPlayerCooldownMs = 900;

        String json = VoiceConfigCodec.toJson(c);
        VoiceConfig back = VoiceConfigCodec.fromJson(json);
        // Re-encoding the decoded copy checks every field, nested ones included, in one string
        // compare.
        assertEquals(json, VoiceConfigCodec.toJson(back));
        assertEquals(LlmConfig.Mode.CLI, back.conversation.mode);
        assertEquals("sk-\"1\"", back.conversation.apiKey);
        assertEquals(4.5, back.talkRange);
        assertEquals(900, back.perPlayerCooldownMs);
    }

    @Test
    void junkKeepsDefaultsAndAnUnknownModeFallsBackToApi() {
        String defaults = VoiceConfigCodec.toJson(new VoiceConfig());
        for (String junk : new String[]{null, "{", "[]", "nope"}) {
            assertEquals(defaults, VoiceConfigCodec.toJson(VoiceConfigCodec.fromJson(junk)), String.valueOf(junk));
        }
        // The conversation mode is stored under conv_mode. A number for a boolean and text for a
        // double keep their defaults, false and 6.0, while 99.7 for an int is cut to 99.
        VoiceConfig c = VoiceConfigCodec.fromJson("{\"conv_mode\":\"OFF\",\"sttEnabled\":1,\"talkRange\":\"far\",\"maxTtsChars\":99.7}");
        assertEquals(LlmConfig.Mode.OFF, c.conversation.mode);
        assertFalse(c.sttEnabled);
        assertEquals(6.0, c.talkRange);
        assertEquals(99, c.maxTtsChars);
        // A conv_mode of lowercase api ends up as API mode.
        assertEquals(LlmConfig.Mode.API, VoiceConfigCodec.fromJson("{\"conv_mode\":\"api\"}").conversation.mode);
    }
}
