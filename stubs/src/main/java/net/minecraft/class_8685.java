/*
 * Stand-in of Minecraft 1.21.1's PlayerSkin: the skin texture of a player.
 */
package net.minecraft;

public record class_8685(class_2960 texture) {
}
