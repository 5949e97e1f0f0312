/*
 * Stand-in of Minecraft 1.21.1's DynamicTexture: a texture made from a NativeImage, which closing
 * frees.
 */
package net.minecraft;

public class class_1043 extends class_1044 {
    private final class_1011 pixels;

    public class_1043(class_1011 pixels) {
        this.pixels = pixels;
    }

    public class_1011 method_4525() {
        return pixels;
    }

    @Override
    public void close() {
        pixels.close();
    }
}
