/*
 * Asks the TTS service which voices a key can use and turns each JSON entry into a Voice.
 * fetchElevenLabs derives the listing URL from the configured synthesis endpoint via voicesUrl,
 * sends one GET, and reads gender and language from each entry's labels. languageOf and mapWord
 * reduce free-text labels to a short code. Missing labels become empty strings, never null.
 */
package com.garratia.colonymind.core.voice;

import com.garratia.colonymind.core.util.Http;
import com.garratia.colonymind.core.util.Json;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Fetches the voices available to an ElevenLabs key, with gender and language when labelled. */
public final class VoiceCatalog {
    private VoiceCatalog() {}

    /**
     * Immutable record of one voice; both constructors store empty strings in place of a null
     * gender or language.
     */
    public static final class Voice {
        public final String id;
        public final String name;
        public final String gender;     // lowercase "male"/"female" when ElevenLabs labels it, else ""
        public final String language;   // primary language code ("fr","en", …) when labelled, else ""

        public Voice(String id, String name) { this(id, name, "", ""); }
        public Voice(String id, String name, String gender, String language) {
            this.id = id;
            this.name = name;
            this.gender = gender == null ? "" : gender;
            this.language = language == null ? "" : language;
        }
    }

    /** List the ElevenLabs voices (id + display name + gender/language when labelled). Throws on network/HTTP error. */
    public static List<Voice> fetchElevenLabs(String ttsEndpoint, String apiKey) throws Exception {
        String url = voicesUrl(ttsEndpoint);
        HttpRequest req = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(20))
                .header("xi-api-key", apiKey).GET().build();
        HttpResponse<String> resp = Http.CLIENT.send(req, HttpResponse.BodyHandlers.ofString());
        if (resp.statusCode() / 100 != 2) throw new RuntimeException("voices " + resp.statusCode());

        List<Voice> out = new ArrayList<>();
        Object voices = Json.dig(Json.parse(resp.body()), "voices");
        // A body whose voices field is not a list yields an empty list rather than an error.
        if (voices instanceof List<?> l) for (Object o : l) {
            String id = Json.asString(Json.dig(o, "voice_id"));
            String name = Json.asString(Json.dig(o, "name"));
            String gender = norm(Json.asString(Json.dig(o, "labels", "gender")));
            String language = languageOf(o);
            // Entries without a voice_id are skipped, and a missing name falls back to the id.
            if (id != null) out.add(new Voice(id, name == null ? id : name, gender, language));
        }
        return out;
    }

    private static String norm(String s) { return s == null ? "" : s.trim().toLowerCase(); }

    /** Normalised primary language ("fr"/"en"/…) from the language label, else from the accent label. */
    private static String languageOf(Object voice) {
        String lang = norm(Json.asString(Json.dig(voice, "labels", "language")));
        // Labels of two characters or fewer are taken as codes already, while longer ones such as
        // "fr-fr" or "english" go through mapWord.
        if (!lang.isEmpty()) return lang.length() > 2 ? mapWord(lang) : lang;
        return mapWord(norm(Json.asString(Json.dig(voice, "labels", "accent"))));
    }

    private static String mapWord(String w) {
        if (w.isEmpty()) return "";
        // French is tested before English. A word that starts with the code or names a listed
        // accent maps to that code, so "american" gives "en".
        if (w.startsWith("fr") || w.contains("french") || w.contains("qu\u00e9b\u00e9c") || w.contains("quebec")) return "fr";
        if (w.startsWith("en") || w.contains("american") || w.contains("british") || w.contains("english")
                || w.contains("australian") || w.contains("irish") || w.contains("scottish") || w.contains("transatlantic")) return "en";
        // Any other word is cut to its first two letters, so "german" gives "ge".
        return w.length() > 2 ? w.substring(0, 2) : w;
    }

    /** …/v1/voices next to whatever the configured /text-to-speech endpoint is. */
    private static String voicesUrl(String ttsEndpoint) {
        // A blank endpoint, or one that matches neither rule below, falls back to the fixed
        // default listing URL.
        if (ttsEndpoint == null || ttsEndpoint.isBlank()) return "https://api.elevenlabs.io/v1/voices";
        int v1 = ttsEndpoint.indexOf("/v1/");
        // Everything from "/v1/" on is replaced, so .../v1/text-to-speech becomes .../v1/voices.
        if (v1 >= 0) return ttsEndpoint.substring(0, v1) + "/v1/voices";
        if (ttsEndpoint.contains("/text-to-speech")) {
            return ttsEndpoint.replace("/text-to-speech", "/voices");
        }
        return "https://api.elevenlabs.io/v1/voices";
    }
}
