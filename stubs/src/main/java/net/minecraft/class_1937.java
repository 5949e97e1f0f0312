/*
 * Stand-in of Minecraft 1.21.1's Level; the mod only passes it through.
 */
package net.minecraft;

public class class_1937 {
}
