// Stand-in for MineColonies, written for ColonyMind's host; not the real API.
package com.minecolonies.api.entity.citizen;

import java.util.LinkedHashMap;
import java.util.Map;

/** What a citizen is visibly doing, shown over its head. */
public final class VisibleCitizenStatus {
    /** Every status by its short name. */
    public static final Map<String, VisibleCitizenStatus> ALL = new LinkedHashMap<>();
    public static final VisibleCitizenStatus WORKING = of("working");
    public static final VisibleCitizenStatus EAT = of("eat");
    public static final VisibleCitizenStatus SLEEP = of("sleep");
    public static final VisibleCitizenStatus HOUSE = of("house");
    public static final VisibleCitizenStatus RAIDED = of("raided");
    public static final VisibleCitizenStatus BAD_WEATHER = of("weather");
    public static final VisibleCitizenStatus MOURNING = of("mourning");
    public static final VisibleCitizenStatus SICK = of("sick");

    private final String key;

    private VisibleCitizenStatus(String key) { this.key = key; }

    private static VisibleCitizenStatus of(String name) {
        VisibleCitizenStatus s = new VisibleCitizenStatus("com.minecolonies.coremod.gui.visiblestatus." + name);
        ALL.put(name, s);
        return s;
    }

    public String getTranslationKey() { return key; }
}
