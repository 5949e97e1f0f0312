/*
 * Stand-in of Minecraft 1.21.1's Util: the monotonic millisecond clock.
 */
package net.minecraft;

public final class class_156 {
    private class_156() {
    }

    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }
}
