/*
 * Stand-in of Minecraft 1.21.1's Window: the framebuffer and window size (the same here) and the
 * gui scale, which the host sets.
 */
package net.minecraft;

public class class_1041 {
    private int width = 1280;
    private int height = 720;
    private double scale = 2;

    public void setSize(int width, int height, double scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    public int method_4489() {
        return width;
    }

    public int method_4506() {
        return height;
    }

    public int method_4480() {
        return width;
    }

    public int method_4507() {
        return height;
    }

    public double method_4495() {
        return scale;
    }

    /** getGuiScaledWidth. */
    public int method_4486() {
        return (int) Math.ceil(width / scale);
    }

    /** getGuiScaledHeight. */
    public int method_4502() {
        return (int) Math.ceil(height / scale);
    }
}
