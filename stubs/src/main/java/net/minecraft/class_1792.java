/*
 * Stand-in of Minecraft 1.21.1's Item: only its identity matters to the mod.
 */
package net.minecraft;

public class class_1792 {
}
