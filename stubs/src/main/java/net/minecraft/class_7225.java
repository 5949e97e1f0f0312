/*
 * Stand-in of Minecraft 1.21.1's HolderLookup, with its Provider (class_7874) that text parsing
 * takes.
 */
package net.minecraft;

public interface class_7225<T> {
    interface class_7874 {
    }
}
