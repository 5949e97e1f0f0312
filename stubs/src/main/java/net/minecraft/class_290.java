/*
 * Stand-in of Minecraft 1.21.1's DefaultVertexFormat.
 */
package net.minecraft;

public final class class_290 {
    /**
     * These formats list no vertex elements.
     */
    public static final class_293 field_1575 = new class_293("position_tex_color", true);
    public static final class_293 field_1576 = new class_293("position_color", false);

    private class_290() {
    }
}
