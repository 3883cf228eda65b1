package com.garratia.colonymind.core.personality;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The catalogue of archetypes (fortress, medieval, nordic, pagoda, ...) and
 * the resolver that maps a raw settlement-style string (biome/theme name)
 * onto the closest archetype as a {@link StyleProfile}.
 *
 * Each archetype sets trait MEANS only; individuals are sampled around them
 * so no two NPCs from the same city are identical.
 */
public final class CityStyles {

    /**
     * Insertion order is kept, so all() yields archetypes in the order they are registered below,
     * with settlers last.
     */
    private static final Map<String, StyleProfile> ARCHETYPES = new LinkedHashMap<>();

    static {
        // Fortress / stone keeps: discipline, vigilance, duty, mistrust of outsiders.
        register(new StyleProfile("fortress", "Fortress", "Discipline, vigilance and duty above all.", 0.10)
            .mean(Trait.CONSCIENTIOUSNESS, 0.78).mean(Trait.BRAVERY, 0.72).mean(Trait.LOYALTY, 0.80)
            .mean(Trait.NEUROTICISM, 0.40).mean(Trait.OPENNESS, 0.35).mean(Trait.AGREEABLENESS, 0.45)
            .quirks(Quirk.BRAVE_HEART, Quirk.GRUDGE_HOLDER, Quirk.STOIC));

        // Medieval villages: traditional, close-knit, superstitious, gossipy.
        register(new StyleProfile("medieval", "Medieval", "Honest toil, old customs and close-knit village life.", 0.14)
            .mean(Trait.INDUSTRIOUSNESS, 0.70).mean(Trait.AGREEABLENESS, 0.62).mean(Trait.LOYALTY, 0.65)
            .mean(Trait.OPENNESS, 0.42).mean(Trait.GOSSIPINESS, 0.62)
            .quirks(Quirk.SUPERSTITIOUS, Quirk.NOSY, Quirk.OPTIMIST));

        // Nordic: stoic, loyal, proud, blunt.
        register(new StyleProfile("nordic", "Nordic", "Stoic endurance, kinship and quiet pride.", 0.12)
            .mean(Trait.BRAVERY, 0.68).mean(Trait.CONSCIENTIOUSNESS, 0.65).mean(Trait.EXTRAVERSION, 0.40)
            .mean(Trait.LOYALTY, 0.72).mean(Trait.NEUROTICISM, 0.38)
            .quirks(Quirk.STOIC, Quirk.LONER, Quirk.GRUDGE_HOLDER));

        // Pagoda / oriental: balanced, reflective, polite, open to novelty.
        register(new StyleProfile("pagoda", "Pagoda", "Balance, reflection and openness to new ideas.", 0.15)
            .mean(Trait.OPENNESS, 0.75).mean(Trait.CONSCIENTIOUSNESS, 0.62).mean(Trait.NEUROTICISM, 0.35)
            .mean(Trait.AGREEABLENESS, 0.66).quirks(Quirk.DAYDREAMER, Quirk.OPTIMIST, Quirk.STOIC));

        // Colonial towns: enterprising, ambitious, status-conscious, efficient.
        register(new StyleProfile("colonial", "Colonial", "Enterprise, ambition and social climbing.", 0.16)
            .mean(Trait.EXTRAVERSION, 0.68).mean(Trait.INDUSTRIOUSNESS, 0.70).mean(Trait.GOSSIPINESS, 0.70)
            .mean(Trait.HONESTY, 0.42).mean(Trait.OPENNESS, 0.58)
            .quirks(Quirk.BRAGGART, Quirk.NOSY, Quirk.CHATTERBOX));

        // Caledonia / highland: hardy, proud, blunt, fiercely loyal, suspicious.
        register(new StyleProfile("caledonia", "Caledonia", "Hardy highlanders — proud, blunt and loyal.", 0.14)
            .mean(Trait.BRAVERY, 0.66).mean(Trait.LOYALTY, 0.74).mean(Trait.HONESTY, 0.68)
            .mean(Trait.AGREEABLENESS, 0.44).mean(Trait.EXTRAVERSION, 0.55)
            .quirks(Quirk.GRUDGE_HOLDER, Quirk.BRAVE_HEART, Quirk.CHATTERBOX));

        // Desert / Antique: traders and survivors — pragmatic, a little hard, superstitious.
        register(new StyleProfile("desert", "Desert / Antique", "Traders and survivors, shrewd and superstitious.", 0.16)
            .mean(Trait.OPENNESS, 0.55).mean(Trait.HONESTY, 0.45).mean(Trait.CONSCIENTIOUSNESS, 0.60)
            .mean(Trait.NEUROTICISM, 0.50).mean(Trait.GOSSIPINESS, 0.60)
            .quirks(Quirk.SUPERSTITIOUS, Quirk.HOARDER, Quirk.NOSY));

        // Darklands / swamp / nether: wary, reclusive, superstitious, fearful.
        register(new StyleProfile("dark", "Darklands", "Wary folk of the deep woods; secretive and watchful.", 0.15)
            .mean(Trait.NEUROTICISM, 0.62).mean(Trait.OPENNESS, 0.40).mean(Trait.EXTRAVERSION, 0.38)
            .mean(Trait.BRAVERY, 0.45)
            .quirks(Quirk.SUPERSTITIOUS, Quirk.COWARD, Quirk.LONER, Quirk.PESSIMIST));

        // Sci-fi / futuristic / steampunk: rational, curious, technical, detached.
        register(new StyleProfile("scifi", "Sci-Fi / Futuristic", "Rational, curious and coolly detached.", 0.17)
            .mean(Trait.OPENNESS, 0.80).mean(Trait.CONSCIENTIOUSNESS, 0.70).mean(Trait.NEUROTICISM, 0.30)
            .mean(Trait.EXTRAVERSION, 0.45)
            .quirks(Quirk.DAYDREAMER, Quirk.STOIC));

        // Settlers set no means, so every trait keeps the neutral 0.5 default and only the spread
        // and quirks set them apart.
        register(settler());
    }

    /**
     * Builds a new instance on every call, so a fallback result is never the same object as the
     * registered settler entry.
     */
    private static StyleProfile settler() {
        return new StyleProfile("settler", "Settlers", "An ordinary frontier colony of mixed folk.", 0.18)
            .quirks(Quirk.OPTIMIST, Quirk.NOSY, Quirk.PESSIMIST, Quirk.DAYDREAMER);
    }

    private static void register(StyleProfile p) {
        // A repeated id replaces the earlier profile but keeps its original position in the
        // iteration order.
        ARCHETYPES.put(p.id, p);
    }

    /**
     * An unknown or null id falls back to a fresh settler profile rather than returning null.
     */
    public static StyleProfile byId(String id) {
        StyleProfile p = ARCHETYPES.get(id);
        return p != null ? p : settler();
    }

    /**
     * Resolve a free-form settlement style/biome string onto the closest
     * archetype by substring checks, falling back to settlers.
     */
    public static StyleProfile resolve(String rawStyle) {
        // Null or empty input goes straight to settlers without any keyword matching.
        if (rawStyle == null || rawStyle.isEmpty()) return settler();
        // Locale.ROOT keeps lowercasing the same regardless of the machine's default locale.
        String s = rawStyle.toLowerCase(Locale.ROOT);

        // The first match wins and keys match anywhere in the string, so order matters:
        // "sandstone" contains "stone" and resolves to fortress, and "dark_oak" resolves to dark
        // before the medieval "oak" check.
        if (contains(s, "fortress", "stone", "keep", "castle"))      return byId("fortress");
        if (contains(s, "nordic", "viking", "norse"))                return byId("nordic");
        if (contains(s, "pagoda", "asian", "japan", "shoji", "oriental")) return byId("pagoda");
        if (contains(s, "colonial", "victorian", "georgian"))        return byId("colonial");
        if (contains(s, "caledonia", "highland", "scott", "celtic")) return byId("caledonia");
        if (contains(s, "desert", "antique", "sand", "dune", "arab", "egypt")) return byId("desert");
        if (contains(s, "dark", "gothic", "swamp", "spooky", "nether")) return byId("dark");
        if (contains(s, "scifi", "sci-fi", "future", "space", "tech", "steampunk")) return byId("scifi");
        // Medieval is checked last, so wood names only land here when no earlier archetype key
        // appears in the string.
        if (contains(s, "medieval", "oak", "birch", "spruce", "village", "rustic")) return byId("medieval");
        return settler();
    }

    /**
     * True if any key appears as a substring; with no keys given, the result is false.
     */
    private static boolean contains(String s, String... keys) {
        for (String k : keys) if (s.contains(k)) return true;
        return false;
    }

    /**
     * A view backed by the registry in registration order, not a copy.
     */
    public static Collection<StyleProfile> all() { return ARCHETYPES.values(); }
}
