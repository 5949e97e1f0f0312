/*
 * Stand-in of Minecraft 1.21.1's Tag: the NBT value kinds, by id.
 */
package net.minecraft;

public interface class_2520 {
    byte method_10711();

    class_2520 method_10707();
}
