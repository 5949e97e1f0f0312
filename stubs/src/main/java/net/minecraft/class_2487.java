/*
 * Stand-in of Minecraft 1.21.1's CompoundTag: named string, int, boolean and compound values.
 * Getters answer "", 0, false or an empty tag for a missing key or a value of another kind, as
 * the game does.
 */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 implements class_2520 {
    private static final byte BYTE = 1;
    private static final byte INT = 3;
    private static final byte STRING = 8;
    private static final byte COMPOUND = 10;
    private static final int ANY_NUMERIC = 99;

    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public byte method_10711() {
        return COMPOUND;
    }

    @Override
    public class_2487 method_10707() {
        class_2487 copy = new class_2487();
        values.forEach((key, value) -> copy.values.put(key, value instanceof class_2487 tag ? tag.method_10707() : value));
        return copy;
    }

    private static byte id(Object value) {
        if (value instanceof Boolean) return BYTE;
        if (value instanceof Integer) return INT;
        if (value instanceof String) return STRING;
        return ((class_2520) value).method_10711();
    }

    public boolean method_10573(String key, int type) {
        Object value = values.get(key);
        if (value == null) return false;
        byte id = id(value);
        return id == type || (type == ANY_NUMERIC && (id == BYTE || id == INT));
    }

    public class_2487 method_10562(String key) {
        return method_10573(key, COMPOUND) ? (class_2487) values.get(key) : new class_2487();
    }

    public String method_10558(String key) {
        return method_10573(key, STRING) ? (String) values.get(key) : "";
    }

    public int method_10550(String key) {
        Object value = values.get(key);
        if (value instanceof Integer i) return i;
        if (value instanceof Boolean b) return b ? 1 : 0;
        return 0;
    }

    /**
     * The game reads booleans through getByte, keeping an int's low byte, so 256 is false there
     * but true here.
     */
    public boolean method_10577(String key) {
        return method_10550(key) != 0;
    }

    public void method_10582(String key, String value) {
        values.put(key, value);
    }

    public void method_10569(String key, int value) {
        values.put(key, value);
    }

    public void method_10556(String key, boolean value) {
        values.put(key, value);
    }

    /**
     * A string, int or boolean stored under key gives null here; the game holds those as tags and
     * returns them.
     */
    public class_2520 method_10566(String key, class_2520 tag) {
        Object previous = values.put(key, tag);
        return previous instanceof class_2520 t ? t : null;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
