/*
 * Stand-in of Minecraft 1.21.1's BufferUploader: a drawn batch goes into the frame log of the
 * GuiGraphics being rendered, with the shader texture bound for a textured format.
 */
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public final class class_286 {
    private class_286() {
    }

    public static void method_43433(class_9801 mesh) {
        class_2960 texture = mesh.format().textured() ? RenderSystem.getShaderTexture(0) : null;
        class_332.logBatch(mesh, texture);
    }
}
