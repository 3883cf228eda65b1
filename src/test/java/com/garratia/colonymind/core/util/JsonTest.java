package com.garratia.colonymind.core.util;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class JsonTest {

    @Test
    void parsesEveryValueTypeWithNumbersAsDoubles() {
        Object root = Json.parse(" {\"i\":1,\"e\":-2.5E2,\"l\":[true,false,null,{}],"
                + "\"s\":\"q\\\"b\\\\s\\/n\\n\\u00e9\",\"z\":0.5} ");
        Map<?, ?> m = (Map<?, ?>) root;
        assertEquals(List.of("i", "e", "l", "s", "z"), List.copyOf(m.keySet()));
        assertEquals(Double.valueOf(1), m.get("i"));
        assertEquals(-250.0, m.get("e"));
        assertEquals(Double.valueOf(0.5), m.get("z"));
        assertEquals(java.util.Arrays.asList(true, false, null, Map.of()), m.get("l"));
        assertEquals("q\"b\\s/n\n\u00e9", m.get("s"));
        assertNull(Json.parse("null"));
    }

    @Test
    void malformedInputThrows() {
        for (String bad : new String[]{null, "", "  ", "{", "{\"a\":}", "{a:1}", "[1,]", "[1 2]", "tru",
                "\"open", "\"bad \\x escape\"", "\"\\u12\"", "-", "1.", "{} x", "{\"a\":1,}"}) {
            assertThrows(IllegalArgumentException.class, () -> Json.parse(bad), String.valueOf(bad));
        }
    }

    @Test
    void digWalksKeysAndIndexesAndGivesNullOnAnyMiss() {
        Object root = Json.parse("{\"choices\":[{\"message\":{\"content\":\"hi\"}}],\"n\":3}");
        assertEquals("hi", Json.dig(root, "choices", 0, "message", "content"));
        assertNull(Json.dig(root, "choices", 1, "message"));
        assertNull(Json.dig(root, "choices", -1));
        assertNull(Json.dig(root, "missing", "x"));
        assertNull(Json.dig(root, "n", "x"));
        assertNull(Json.dig(root, 0));
        assertNull(Json.dig(null, "a"));
        assertSame(root, Json.dig(root));
    }

    @Test
    void strEscapesSoParseGivesTheTextBackAndAsStringKeepsOnlyScalars() {
        String s = "tab\t \"quote\" back\\slash\nline\r\u0001 \u00e9\u4e2d";
        assertEquals(s, Json.parse(Json.str(s)));
        assertEquals("\"a\\\"b\\u0001\"", Json.str("a\"b\u0001"));
        assertEquals("null", Json.str(null));

        assertEquals("x", Json.asString("x"));
        assertEquals("1.5", Json.asString(1.5));
        assertEquals("true", Json.asString(true));
        assertNull(Json.asString(null));
        assertNull(Json.asString(List.of("x")));
        assertNull(Json.asString(Map.of()));
    }
}
