/*
 * Stand-in of Minecraft 1.21.1's Axis; field_40718 is the positive Z axis.
 */
package net.minecraft;

import org.joml.Quaternionf;

public interface class_7833 {
    class_7833 field_40718 = degrees -> new Quaternionf().rotationZ((float) Math.toRadians(degrees));

    Quaternionf rotationDegrees(float degrees);
}
