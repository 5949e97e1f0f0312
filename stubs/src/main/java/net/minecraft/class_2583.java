/*
 * Stand-in of Minecraft 1.21.1's Style, holding the text colour (null when unset).
 */
package net.minecraft;

import java.util.Map;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null);

    private static final Map<String, Integer> NAMED = Map.ofEntries(
            Map.entry("black", 0x000000), Map.entry("dark_blue", 0x0000AA), Map.entry("dark_green", 0x00AA00),
            Map.entry("dark_aqua", 0x00AAAA), Map.entry("dark_red", 0xAA0000), Map.entry("dark_purple", 0xAA00AA),
            Map.entry("gold", 0xFFAA00), Map.entry("gray", 0xAAAAAA), Map.entry("dark_gray", 0x555555),
            Map.entry("blue", 0x5555FF), Map.entry("green", 0x55FF55), Map.entry("aqua", 0x55FFFF),
            Map.entry("red", 0xFF5555), Map.entry("light_purple", 0xFF55FF), Map.entry("yellow", 0xFFFF55),
            Map.entry("white", 0xFFFFFF));

    private final class_5251 color;

    private class_2583(class_5251 color) {
        this.color = color;
    }

    public class_5251 method_10973() {
        return color;
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(new class_5251(rgb & 0xFFFFFF));
    }

    /** A "#RRGGBB" or named colour as the JSON text format writes it, else null. */
    static Integer parseColor(String value) {
        // The game takes any hex after # whose value is 0 to 0xFFFFFF, so #FFF gives 0x000FFF
        // there but null here.
        if (value.startsWith("#") && value.length() == 7) {
            try {
                return Integer.parseInt(value.substring(1), 16);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return NAMED.get(value);
    }
}
