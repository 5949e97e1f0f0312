/*
 * Names the three card finishes and converts them to and from ordinals, lowercase keys and names.
 */
package es.selritec.cobbletcg.protocol;

import java.util.Locale;

public enum TcgFinish {
    NORMAL, HOLO, REVERSE;

    private static final TcgFinish[] VALUES = values();

    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static TcgFinish byOrdinal(int ordinal) {
        // Unknown ordinals fall back to NORMAL, while byName returns null for an unknown name.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : NORMAL;
    }

    public static TcgFinish byName(String name) {
        if (name != null) {
            for (TcgFinish finish : VALUES) {
                if (finish.name().equalsIgnoreCase(name)) {
                    return finish;
                }
            }
        }
        return null;
    }
}
