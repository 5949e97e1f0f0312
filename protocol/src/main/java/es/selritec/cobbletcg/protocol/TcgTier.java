/*
 * Defines the card tiers in ascending order, each with a hex display colour, and turns rarity
 * strings or ordinals into a tier. fromRarity first matches exact known rarity strings and only
 * falls back to lowercasing and keyword matching in guess when none of them match. byOrdinal and
 * byName look tiers up in a cached copy of values(). Declaration order matters, because isShiny
 * compares ordinals and byOrdinal indexes by position.
 */
package es.selritec.cobbletcg.protocol;

import java.util.Locale;

/**
 * Card tiers, their display colours, and the mapping from rarity strings.
 */
public enum TcgTier {
    COMMON   ("#B8C0CC"),
    UNCOMMON ("#57D98A"),
    RARE     ("#5AC8FA"),
    HOLO     ("#7FA8FF"),
    DOUBLE   ("#B98CFF"),
    ULTRA    ("#FF7AC8"),
    SECRET   ("#FFC93C"),
    HYPER    ("#FF9F43"),
    PROMO    ("#F2C14E");

    /**
     * Cached once because values() returns a new array on every call.
     */
    private static final TcgTier[] VALUES = values();
    public final String color; // hex "#RRGGBB"

    TcgTier(String color) { this.color = color; }

    /**
     * Strips the leading '#' and parses the rest as base 16, so "#B8C0CC" gives 0xB8C0CC.
     */
    public int rgb() { return Integer.parseInt(color.substring(1), 16); }
    public String key() { return name().toLowerCase(Locale.ROOT); }

    /** Holographic / shiny treatment: HOLO and above, except PROMO. */
    public boolean isShiny() { return ordinal() >= HOLO.ordinal() && this != PROMO; }

    /**
     * Any out-of-range ordinal, including a negative one, falls back to COMMON instead of
     * throwing.
     */
    public static TcgTier byOrdinal(int ordinal) {
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : COMMON;
    }

    /**
     * Matches the constant name ignoring case and returns null, not a default, when nothing
     * matches or the name is null.
     */
    public static TcgTier byName(String name) {
        for (TcgTier t : VALUES) if (t.name().equalsIgnoreCase(name)) return t;
        return null;
    }

    /** Map a raw rarity string to a tier. Unknown strings fall back to a keyword guess. */
    public static TcgTier fromRarity(String rarity) {
        // Handled before the switch because switching on a null string throws
        // NullPointerException.
        if (rarity == null || rarity.isEmpty()) return COMMON;
        return switch (rarity) {
            case "Hyper Rare", "Mega Hyper Rare", "Black White Rare" -> HYPER;
            case "Rare Secret", "Rare Rainbow", "Special Illustration Rare",
                 "Shiny Ultra Rare", "Rare Shiny GX", "MEGA_ATTACK_RARE" -> SECRET;
            case "Rare Ultra", "Ultra Rare", "Illustration Rare",
                 "Trainer Gallery Rare Holo", "Rare Shiny", "Shiny Rare" -> ULTRA;
            case "Rare Holo EX", "Rare Holo ex", "Rare Holo GX", "Rare Holo V", "Holo Rare V",
                 "Rare Holo VMAX", "Holo Rare VMAX", "Rare Holo VSTAR", "Holo Rare VSTAR",
                 "Rare Holo LV.X", "Rare BREAK", "Rare Prime", "LEGEND", "Double Rare",
                 "Rare Prism Star", "Radiant Rare", "Rare ACE", "ACE SPEC Rare",
                 "Rare Holo Star", "Rare Shining", "Amazing Rare", "Futuristic Rare" -> DOUBLE;
            case "Rare Holo", "Classic Collection", "Pikachu Rare" -> HOLO;
            case "Rare" -> RARE;
            case "Uncommon" -> UNCOMMON;
            case "Promo" -> PROMO;
            case "Common" -> COMMON;
            // The cases above are case-sensitive, so "rare holo" misses the HOLO case and is
            // resolved here by keywords instead.
            default -> guess(rarity.toLowerCase(Locale.ROOT));
        };
    }

    /**
     * Checks run from the highest tier down and the first hit wins, so "Holo Ultra Foil" gives
     * ULTRA, not HOLO. The leading space in " ex" and " v" stops a string that merely begins with
     * "ex" or "v" from matching.
     */
    private static TcgTier guess(String r) {
        if (r.contains("hyper") || r.contains("gold")) return HYPER;
        if (r.contains("secret") || r.contains("special") || r.contains("rainbow")) return SECRET;
        if (r.contains("ultra") || r.contains("illustration") || r.contains("shiny")) return ULTRA;
        if (r.contains("double") || r.contains(" ex") || r.contains(" v")) return DOUBLE;
        if (r.contains("holo")) return HOLO;
        if (r.contains("promo")) return PROMO;
        if (r.contains("uncommon")) return UNCOMMON;
        // Tested last so that any more specific keyword takes precedence; "Rare Foo" ends up as
        // RARE.
        if (r.contains("rare")) return RARE;
        return COMMON;
    }
}
