/*
 * Stand-in of Blaze3D's GlStateManager: the blend factors the mod names.
 */
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {
    }

    /** SourceFactor. */
    public enum class_4535 {
        SRC_ALPHA,
        ONE
    }

    /** DestFactor. */
    public enum class_4534 {
        ONE,
        ONE_MINUS_SRC_ALPHA
    }
}
