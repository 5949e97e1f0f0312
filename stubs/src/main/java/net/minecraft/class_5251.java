/*
 * Stand-in of Minecraft 1.21.1's TextColor: one RGB value.
 */
package net.minecraft;

public final class class_5251 {
    private final int value;

    class_5251(int value) {
        this.value = value;
    }

    public int method_27716() {
        return value;
    }
}
