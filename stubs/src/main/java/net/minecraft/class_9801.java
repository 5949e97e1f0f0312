/*
 * Stand-in of Minecraft 1.21.1's MeshData: a built vertex batch, here its format, vertex count and
 * screen box.
 */
package net.minecraft;

public record class_9801(class_293.class_5596 mode, class_293 format, int vertices,
                         float minX, float minY, float maxX, float maxY) {
}
