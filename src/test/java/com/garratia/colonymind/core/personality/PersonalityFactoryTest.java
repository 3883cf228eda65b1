/*
 * Checks that PersonalityFactory depends only on the citizen id and the style profile. It also
 * checks that CityStyles.resolve picks a style from keywords in a block or wood name.
 */
package com.garratia.colonymind.core.personality;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PersonalityFactoryTest {

    @Test
    void samePersonalityForSameIdAndStyleOnly() {
        StyleProfile dark = CityStyles.resolve("dark_oak");
        Personality a = PersonalityFactory.create("1:1", dark);
        Personality b = PersonalityFactory.create("1:1", CityStyles.resolve("dark_oak"));
        // Two separate resolves of the same name must give equal traits, quirks and originality.
        assertEquals(a.traits, b.traits);
        assertEquals(a.quirks, b.quirks);
        assertEquals(a.originality, b.originality);
        assertEquals("dark", a.styleId);

        // Changing either the id or the style must give different traits.
        assertNotEquals(a.traits, PersonalityFactory.create("1:2", dark).traits);
        assertNotEquals(a.traits, PersonalityFactory.create("1:1", CityStyles.resolve("nordic")).traits);
    }

    @Test
    void styleResolvesByFirstKeywordAndFallsBackToSettlers() {
        assertEquals("dark", CityStyles.resolve("dark_oak").id);       // before medieval's "oak"
        assertEquals("fortress", CityStyles.resolve("Sandstone").id);  // "stone" before "sand"
        assertEquals("medieval", CityStyles.resolve("birch").id);
        assertEquals("settler", CityStyles.resolve("unheard-of").id);
        // A null name falls back to settler, as an unknown name does.
        assertEquals("settler", CityStyles.resolve(null).id);
    }
}
