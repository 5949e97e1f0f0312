/*
 * Stand-in of Minecraft 1.21.1's MouseHandler: the cursor position in window pixels, which the
 * host sets.
 */
package net.minecraft;

public class class_312 {
    private double x;
    private double y;

    public void setPos(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double method_1603() {
        return x;
    }

    public double method_1604() {
        return y;
    }
}
