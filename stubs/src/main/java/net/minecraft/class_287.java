/*
 * Stand-in of Minecraft 1.21.1's BufferBuilder: keeps the count and the screen box of the vertices
 * added, each placed through its pose matrix; nothing is drawn.
 */
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class class_287 {
    private final class_293.class_5596 mode;
    private final class_293 format;
    private int vertices;
    private float minX = Float.MAX_VALUE;
    private float minY = Float.MAX_VALUE;
    private float maxX = -Float.MAX_VALUE;
    private float maxY = -Float.MAX_VALUE;

    class_287(class_293.class_5596 mode, class_293 format) {
        this.mode = mode;
        this.format = format;
    }

    public class_287 method_22918(Matrix4f pose, float x, float y, float z) {
        Vector3f p = pose.transformPosition(new Vector3f(x, y, z));
        minX = Math.min(minX, p.x);
        minY = Math.min(minY, p.y);
        maxX = Math.max(maxX, p.x);
        maxY = Math.max(maxY, p.y);
        vertices++;
        return this;
    }

    /**
     * The u and v arguments are ignored in this stub, whereas the game's BufferBuilder writes them
     * into the vertex.
     */
    public class_287 method_22913(float u, float v) {
        return this;
    }

    /**
     * The colour is ignored here too, where the game stores it with each vertex.
     */
    public class_287 method_39415(int argb) {
        return this;
    }

    public class_9801 method_60800() {
        if (vertices == 0) throw new IllegalStateException("BufferBuilder was empty");
        return new class_9801(mode, format, vertices, minX, minY, maxX, maxY);
    }
}
