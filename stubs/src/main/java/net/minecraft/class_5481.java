/*
 * Stand-in of Minecraft 1.21.1's FormattedCharSequence: one line of text after splitting.
 */
package net.minecraft;

public interface class_5481 {
    String text();
}
