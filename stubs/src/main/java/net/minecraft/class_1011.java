/*
 * Stand-in of Minecraft 1.21.1's NativeImage, kept in a Java int array; pixels are packed ABGR
 * (0xAABBGGRR) as in this game version.
 */
package net.minecraft;

public final class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public class_1011(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        return y * width + x;
    }

    public void method_4305(int x, int y, int abgr) {
        pixels[index(x, y)] = abgr;
    }

    public int method_4315(int x, int y) {
        return pixels[index(x, y)];
    }

    @Override
    public void close() {
        pixels = null;
    }
}
