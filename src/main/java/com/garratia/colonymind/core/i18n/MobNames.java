/*
 * Maps mob entity-type paths to English and French display names, with the article included,
 * through a dictionary filled once in a static block. label looks up the path and picks the column
 * by language. An unknown or null path instead gets a phrase built from the path itself. en and fr
 * are shortcuts that fix the language.
 */
package com.garratia.colonymind.core.i18n;

import java.util.HashMap;
import java.util.Map;

/**
 * Translatable names for Minecraft creatures/mobs, keyed by the mob's
 * entity-type path (e.g. {@code zombie}, {@code skeleton}).
 *
 * Unknown mobs fall back to their humanized path ("a name" /
 * "une créature (name)").
 */
public final class MobNames {
    /**
     * The private constructor means the class offers only static lookups.
     */
    private MobNames() {}

    /** path -> {english, french}. Article included for natural narration. */
    private static final Map<String, String[]> DICT = new HashMap<>();

    static {
        // ---- Hostile / aggressive ----
        put("zombie", "a zombie", "un zombie");
        put("husk", "a husk", "un zombie momifié");
        put("drowned", "a drowned", "un noyé");
        put("zombie_villager", "a zombie villager", "un villageois zombie");
        put("skeleton", "a skeleton", "un squelette");
        put("stray", "a stray", "un skelette égaré");
        put("wither_skeleton", "a wither skeleton", "un squelette wither");
        put("creeper", "a creeper", "un creeper");
        put("spider", "a spider", "une araignée");
        put("cave_spider", "a cave spider", "une araignée venimeuse");
        put("enderman", "an enderman", "un enderman");
        put("witch", "a witch", "une sorcière");
        put("slime", "a slime", "un slime");
        put("phantom", "a phantom", "un fantôme");
        put("pillager", "a pillager", "un pillard");
        put("vindicator", "a vindicator", "un vindicateur");
        put("evoker", "an evoker", "un évocateur");
        put("ravager", "a ravager", "un ravageur");
        put("vex", "a vex", "un vex");
        put("silverfish", "a silverfish", "un poisson d'argent");
        put("blaze", "a blaze", "un blaze");
        put("ghast", "a ghast", "un ghast");
        put("magma_cube", "a magma cube", "un cube de magma");
        put("hoglin", "a hoglin", "un hoglin");
        put("zoglin", "a zoglin", "un zoglin");
        put("piglin", "a piglin", "un piglin");
        put("piglin_brute", "a piglin brute", "une brute piglin");

        // ---- Water / end / boss ----
        put("guardian", "a guardian", "un gardien");
        put("elder_guardian", "an elder guardian", "un gardien ancien");
        put("shulker", "a shulker", "un shulker");
        // One-of-a-kind creatures take a definite article ("the warden") rather than "a".
        put("warden", "the warden", "le warden");
        put("wither", "the Wither", "le Wither");
        put("ender_dragon", "the Ender Dragon", "le dragon de l'End");

        // ---- Villagers / animals ----
        put("villager", "a villager", "un villageois");
        put("iron_golem", "an iron golem", "un golem de fer");
        put("wolf", "a wolf", "un loup");
        put("cat", "a cat", "un chat");
        put("cow", "a cow", "une vache");
        put("pig", "a pig", "un cochon");
        put("sheep", "a sheep", "un mouton");
        put("chicken", "a chicken", "une poule");
        put("horse", "a horse", "un cheval");
        put("llama", "a llama", "un lama");
        put("fox", "a fox", "un renard");
        put("rabbit", "a rabbit", "un lapin");
    }

    /**
     * Each entry is a two-element array, with English at index 0 and French at index 1; a repeated
     * path overwrites the earlier entry.
     */
    private static void put(String path, String en, String fr) {
        DICT.put(path, new String[] { en, fr });
    }

    /** Localized display name for a mob path, falling back to a humanized form. */
    public static String label(String path, Lang lang) {
        String[] e = DICT.get(path);
        // Lookup is exact, so "Zombie" or a namespaced "minecraft:zombie" misses the table and
        // takes the fallback.
        if (e != null) return lang.fr() ? e[1] : e[0];
        // Underscores become spaces, so "glow_squid" gives "a glow squid" or "une créature (glow
        // squid)". A null path becomes "creature", giving "a creature".
        String readable = path == null ? "creature" : path.replace('_', ' ');
        // The English fallback always prefixes "a", whatever the first letter. The French fallback
        // wraps the readable path in the fixed phrase "une créature (…)".
        return lang.fr() ? "une créature (" + readable + ")" : "a " + readable;
    }

    /** English form. */
    public static String en(String path) { return label(path, Lang.EN); }

    /** French form. */
    public static String fr(String path) { return label(path, Lang.FR); }
}
