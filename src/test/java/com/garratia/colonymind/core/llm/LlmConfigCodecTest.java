/*
 * Checks LlmConfigCodec in both directions. A config with every field changed must survive toJson
 * then fromJson with identical JSON. Bad input must leave each field at its default rather than
 * throw.
 */
package com.garratia.colonymind.core.llm;

import com.garratia.colonymind.core.i18n.Lang;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LlmConfigCodecTest {

    @Test
    void roundTripKeepsEveryField() {
        LlmConfig c = new LlmConfig();
        c.enabled = true;
        c.mode = LlmConfig.Mode.CLI;
        c.provider = LlmConfig.Provider.OPENAI;
        c.language = Lang.FR;
        c.apiEndpoint = "http://127.0.0.1:9/v1";
        // The key mixes a quote, a backslash, a newline and a non-ASCII letter, so string escaping
        // has to survive the round trip.
        c.apiKey = "k\"e\\y\n\u00e9";
        c.cliExtraArgs = "--verbose --x";
        c.maxTokens = 123;
        c.temperature = 0.25;
        c.featureBeliefs = false;

        String json = LlmConfigCodec.toJson(c);
        LlmConfig back = LlmConfigCodec.fromJson(json);
        // Re-encoding the decoded copy and comparing the strings checks every field at once.
        assertEquals(json, LlmConfigCodec.toJson(back));
        assertEquals("k\"e\\y\n\u00e9", back.apiKey);
        assertEquals(LlmConfig.Provider.OPENAI, back.provider);
        assertEquals(123, back.maxTokens);
        assertFalse(back.featureBeliefs);
    }

    @Test
    void junkKeepsDefaultsFieldByField() {
        String defaults = LlmConfigCodec.toJson(new LlmConfig());
        // Null, empty text, non-JSON, an array, a cut-off object and a bare string all decode to a
        // config that encodes exactly like the defaults.
        for (String junk : new String[]{null, "", "not json", "[1,2]", "{\"enabled\":", "\"text\""}) {
            assertEquals(defaults, LlmConfigCodec.toJson(LlmConfigCodec.fromJson(junk)), String.valueOf(junk));
        }
        // Most values here have the wrong JSON type. Wrong-typed fields keep their defaults: the
        // string true leaves enabled false, lowercase openai leaves ANTHROPIC, and lots leaves
        // 400. The fractional timeout 20000.9 is cut to 20000, the number 7 for apiModel becomes
        // the text 7.0, and the unknown extra key is ignored.
        LlmConfig c = LlmConfigCodec.fromJson("{\"enabled\":\"true\",\"mode\":\"CLI\",\"provider\":\"openai\","
                + "\"maxTokens\":\"lots\",\"timeoutMs\":20000.9,\"apiModel\":7,\"extra\":[1]}");
        assertFalse(c.enabled);
        assertEquals(LlmConfig.Mode.CLI, c.mode);
        assertEquals(LlmConfig.Provider.ANTHROPIC, c.provider);
        assertEquals(400, c.maxTokens);
        assertEquals(20000, c.timeoutMs);
        assertEquals("7.0", c.apiModel);
    }
}
