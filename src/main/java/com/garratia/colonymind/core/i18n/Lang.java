package com.garratia.colonymind.core.i18n;

/**
 * Supported languages: English and French.
 */
public enum Lang {
    EN, FR;

    /** Resolve from a Minecraft language code like "fr_fr" / "en_us". Defaults to EN. */
    public static Lang fromCode(String mcLangCode) {
        // Any code starting with fr, in any case, such as fr_ca, gives FR; null and all others
        // give EN.
        if (mcLangCode != null && mcLangCode.toLowerCase().startsWith("fr")) return FR;
        return EN;
    }

    public static Lang fromName(String s) {
        try { return valueOf(s); } catch (Exception e) { return EN; }
    }

    public boolean fr() { return this == FR; }

    /** Short language code. */
    public String code() { return this == FR ? "fr" : "en"; }
}
