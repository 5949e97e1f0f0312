/*
 * Stand-in of Minecraft 1.21.1's PlayerFaceRenderer: draws nothing and logs nothing, as the skin
 * textures are the game's own.
 */
package net.minecraft;

public final class class_7532 {
    private class_7532() {
    }

    public static void method_52722(class_332 g, class_8685 skin, int x, int y, int size) {
    }
}
