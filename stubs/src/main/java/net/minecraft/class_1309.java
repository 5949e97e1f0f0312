/*
 * Stand-in of Minecraft 1.21.1's LivingEntity; the mod only passes it through.
 */
package net.minecraft;

public class class_1309 {
}
