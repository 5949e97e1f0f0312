/*
 * Stand-in of Minecraft 1.21.1's VertexFormat, with its draw modes (class_5596).
 */
package net.minecraft;

public final class class_293 {
    private final String name;
    private final boolean textured;

    class_293(String name, boolean textured) {
        this.name = name;
        this.textured = textured;
    }

    public boolean textured() {
        return textured;
    }

    @Override
    public String toString() {
        return name;
    }

    /** VertexFormat.Mode. */
    public enum class_5596 {
        field_27379,
        field_27382
    }
}
