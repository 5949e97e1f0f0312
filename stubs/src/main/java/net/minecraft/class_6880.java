/*
 * Stand-in of Minecraft 1.21.1's Holder: a registered value.
 */
package net.minecraft;

public interface class_6880<T> {
    T comp_349();
}
