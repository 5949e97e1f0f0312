/*
 * Stand-in of Minecraft 1.21.1's AbstractContainerScreen: an inventory or chest screen.
 */
package net.minecraft;

public abstract class class_465<T> extends class_437 {
    protected class_465(class_2561 title) {
        super(title);
    }
}
