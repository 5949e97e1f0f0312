/*
 * Stand-in of Minecraft 1.21.1's TextColor.
 */
package net.minecraft;

public final class class_5251 {
    class_5251(int value) {
    }
}
