/*
 * Stand-in of Minecraft 1.21.1's SoundEvents: each event the mod and the button click play, named
 * after its field.
 */
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_15015 = of("field_15015");
    public static final class_3414 field_17481 = of("field_17481");
    public static final class_3414 field_34375 = of("field_34375");
    public static final class_3414 field_26980 = of("field_26980");
    public static final class_3414 field_14793 = of("field_14793");
    public static final class_3414 field_14725 = of("field_14725");
    public static final class_3414 field_26942 = of("field_26942");
    public static final class_3414 field_15195 = of("field_15195");

    private class_3417() {
    }

    private static class_3414 of(String name) {
        return new class_3414(class_2960.method_60655("minecraft", name));
    }
}
