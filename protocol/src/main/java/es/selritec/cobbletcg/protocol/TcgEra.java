/*
 * Lists card eras, each holding two int values, primary and accent. An era can be found by
 * ordinal, by case-insensitive name, or from a series string. Unknown input is handled
 * differently: byOrdinal and fromSeries fall back to OTHER, while byName returns null.
 */
package es.selritec.cobbletcg.protocol;

import java.util.Locale;

public enum TcgEra {
    WOTC(0x2B4C9B, 0xF2C14E),
    ECARD(0x3E6B48, 0xE8D8A0),
    EX(0x8C1C2B, 0xE0E0E0),
    DP(0x2F3A8F, 0xC9D2FF),
    HGSS(0x9A7B1C, 0xC0C8D8),
    BW(0x1E1E24, 0xF0F0F0),
    XY(0x1F5AA6, 0xE5626C),
    SM(0xE07A1F, 0x6A3DB8),
    SWSH(0x3C3F8F, 0xD9345B),
    SV(0x6A1B9A, 0xF59E0B),
    ME(0x0F766E, 0xF472B6),
    OTHER(0x4A5568, 0x5A8CFA);

    private static final TcgEra[] VALUES = values();

    public final int primary;
    public final int accent;

    TcgEra(int primary, int accent) {
        this.primary = primary;
        this.accent = accent;
    }

    public String key() {
        // Locale.ROOT keeps the result stable regardless of the default locale; HGSS gives hgss.
        return name().toLowerCase(Locale.ROOT);
    }

    public static TcgEra byOrdinal(int ordinal) {
        // Out-of-range ordinals give OTHER rather than null.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : OTHER;
    }

    public static TcgEra byName(String name) {
        if (name != null) {
            for (TcgEra era : VALUES) {
                if (era.name().equalsIgnoreCase(name)) {
                    return era;
                }
            }
        }
        // Both a null name and an unmatched name end here.
        return null;
    }

    public static TcgEra fromSeries(String series) {
        if (series == null) {
            return OTHER;
        }
        // Matching is exact and case-sensitive, and several series can share one era. Any unlisted
        // series, including a different case or spacing, falls to OTHER.
        return switch (series) {
            case "Base", "Gym", "Neo" -> WOTC;
            case "E-Card" -> ECARD;
            case "EX", "NP", "POP" -> EX;
            case "Diamond & Pearl", "Platinum" -> DP;
            case "HeartGold & SoulSilver" -> HGSS;
            case "Black & White" -> BW;
            case "XY" -> XY;
            case "Sun & Moon" -> SM;
            case "Sword & Shield" -> SWSH;
            case "Scarlet & Violet" -> SV;
            case "Mega Evolution" -> ME;
            default -> OTHER;
        };
    }
}
