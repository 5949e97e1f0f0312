/*
 * Draws one card into a class_332 in three passes that share one projected vertex grid: a shadow,
 * the textured face and an optional additive foil. project rotates a grid of face samples by the
 * Pose angles and applies a perspective divide, storing screen position and UV for each sample.
 * Every pass then emits one quad per grid cell from that array. Pose is a mutable value the caller
 * fills each frame; flip narrows the face horizontally and picks front or back. Each pass enables
 * blending, and draw resets it to the default function and disables it at the end.
 */
package es.selritec.cobbletcg.client.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import es.selritec.cobbletcg.protocol.TcgFinish;
import es.selritec.cobbletcg.protocol.TcgTier;

import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_757;

import org.joml.Matrix4f;

/**
 * Draws a card as a 3D-tilted quad:
 * ground shadow, the textured face, and a holographic foil overlay.
 *
 * <p>No shader pipeline is required: the depth effect comes from real
 * perspective projection and a CPU-driven foil pass.</p>
 */
public final class CardRenderer {

    // 63:88 trading-card aspect.
    public static final float ASPECT = 63f / 88f;
    public static final class_2960 CARD_BACK = class_2960.method_60655(
            "cobbletcg_client", "textures/gui/card_back.png");

    /** Pose of a card for one frame. */
    public static final class Pose {
        /**
         * Centre of the card in the drawing matrix's coordinates; project offsets every projected
         * sample from this point.
         */
        public float centerX, centerY;
        public float height; // screen units
        public float rotX, rotY, rotZ; // degrees
        /** 1 = full front face, -1 = full back face. */
        public float flip = 1f;
        /**
         * Clamped to 0..1 wherever it is used; it fades the face, the shadow and the foil
         * together.
         */
        public float alpha = 1f;
        /**
         * Base depth: the shadow is drawn at z - 1, the face at z and the foil at z + 0.5, so they
         * stack in that order.
         */
        public float z = 0f;

        /**
         * Returns this so a pose can be placed and passed in one expression; rotation, flip, alpha
         * and z keep their previous values.
         */
        public Pose set(float centerX, float centerY, float height) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.height = height;
            return this;
        }

        /**
         * Width follows height by the fixed card ratio, so a height of 88 gives a width of 63.
         */
        public float width() {
            return height * ASPECT;
        }
    }

    /**
     * Cells per side of the face mesh. project makes (GRID+1)² = 121 samples, drawn as 100 quads,
     * so the perspective is computed across the face and not only at its four corners.
     */
    private static final int GRID = 10;

    private CardRenderer() {
    }

    /**
     * Renders one card.
     *
     * @param front   artwork texture for the front face; null shows the back.
     *                Rendered with straight alpha blending — RGB is preserved
     *                exactly like a plain image blit.
     * @param tier    visual upgrade tier; shiny tiers get a foil treatment.
     * @param finish  effective finish.
     * @param shineX  horizontal shine position across the face.
     * @param shineY  vertical shine position across the face.
     */
    public static void draw(class_332 g, Pose pose, class_2960 front, TcgTier tier,
                            TcgFinish finish, float shineX, float shineY, boolean foilEnabled, float time) {
        g.method_51452();

        // show the back when flipped over or when there is no artwork
        boolean showBack = pose.flip < 0f || front == null;

        // hide faces past edge-on
        float flipAbs = Math.abs(pose.flip);
        // Below 0.01 the face would be almost zero width, so nothing is drawn, not even the
        // shadow.
        if (flipAbs < 0.01f) {
            return;
        }
        // U is mirrored only when the back shows because flip is negative; a null front with a
        // positive flip shows the back without mirroring.
        float[][] quad = project(pose, flipAbs, showBack && pose.flip < 0f);

        Matrix4f m = g.method_51448().method_23760().method_23761();

        // The shadow is drawn first and uses the same texture as the face, so its outline matches
        // the visible card.
        drawShadow(m, quad, pose, showBack ? CARD_BACK : front);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(class_757::method_34543);
        RenderSystem.setShaderTexture(0, showBack ? CARD_BACK : front);
        class_287 buf = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382, class_290.field_1575);
        // Alpha is clamped, scaled to 0..255 and put in the top byte over white RGB, so the
        // texture colours stay as they are and only fade; alpha 0.5 gives 127, which is
        // 0x7FFFFFFF.
        int alphaArgb = (((int) (class_3532.method_15363(pose.alpha, 0f, 1f) * 255f)) << 24) | 0xFFFFFF;

        // Each cell is emitted as the corners (i,j), (i,j+1), (i+1,j+1), (i+1,j), the same order
        // drawFoil uses.
        for (int j = 0; j < GRID; j++)
            for (int i = 0; i < GRID; i++) {
                vertexTex(buf, m, quad, i, j, pose.z, alphaArgb);
                vertexTex(buf, m, quad, i, j + 1, pose.z, alphaArgb);
                vertexTex(buf, m, quad, i + 1, j + 1, pose.z, alphaArgb);
                vertexTex(buf, m, quad, i + 1, j, pose.z, alphaArgb);
            }
        class_286.method_43433(buf.method_60800());

        // holographic foil pass (additive) — only on the front face
        if (!showBack && foilEnabled) {
            float strength = foilStrength(tier, finish);
            if (strength > 0f) {
                // Strength is multiplied by pose alpha so a fading card loses its sheen with it;
                // the REVERSE flag selects the wider, paler band in foilVertex.
                drawFoil(m, quad, pose, strength * pose.alpha, shineX, shineY, time,
                        finish == TcgFinish.REVERSE);
            }
        }

        // drawFoil leaves additive blending possible, so the default function is restored before
        // blending is turned off for whatever draws next.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /** Foil intensity for a card's tier and finish. */
    public static float foilStrength(TcgTier tier, TcgFinish finish) {
        float s = switch (finish) {
            case HOLO -> 0.45f;
            case REVERSE -> 0.30f;
            default -> 0f;
        };
        // Shiny tiers can only raise the finish value. A HOLO finish (0.45) on an ULTRA tier gives
        // max(0.45, 0.60) = 0.60, and any other shiny tier not named gets 0.70. A non-shiny tier
        // keeps the finish value, so a NORMAL finish stays at 0.
        if (tier.isShiny()) {
            s = Math.max(s, switch (tier) {
                case HOLO -> 0.40f;
                case DOUBLE -> 0.50f;
                case ULTRA -> 0.60f;
                default -> 0.70f;
            });
        }
        return s;
    }

    // -------------------------------------------------------------------- projection

    /**
     * Rotates every grid sample of the card face and projects it through a
     * shared perspective, so the face foreshortens like a real card.
     */
    private static float[][] project(Pose p, float flipAbs, boolean mirrorU) {
        float w = p.width(), h = p.height;
        float persp = h * 2.6f; // focal distance — lower = more dramatic 3D

        float rx = (float) Math.toRadians(p.rotX);
        float ry = (float) Math.toRadians(p.rotY);
        float rz = (float) Math.toRadians(p.rotZ);
        float cx = class_3532.method_15362(rx), sx = class_3532.method_15374(rx);
        float cy = class_3532.method_15362(ry), sy = class_3532.method_15374(ry);
        float cz = class_3532.method_15362(rz), sz = class_3532.method_15374(rz);

        float[][] grid = new float[(GRID + 1) * (GRID + 1)][];
        for (int j = 0; j <= GRID; j++)
            for (int i = 0; i <= GRID; i++) {
                float u = i / (float) GRID, v = j / (float) GRID;
                // Width is scaled by |flip|, so a card turning over shrinks horizontally toward
                // its centre; flip 0.5 halves it.
                float x = (u - 0.5f) * w * flipAbs, y = (v - 0.5f) * h;
                // Rz
                float x1 = x * cz - y * sz;
                float y1 = x * sz + y * cz;
                float z1 = 0f;
                // Rx
                float y2 = y1 * cx - z1 * sx;
                float z2 = y1 * sx + z1 * cx;
                // Ry
                float x3 = x1 * cy + z2 * sy;
                float z3 = -x1 * sy + z2 * cy;
                // perspective divide
                float s = persp / (persp + z3);
                // Each sample keeps screen x, screen y, U and V; the rotated depth is used only
                // for the divide and then dropped.
                grid[j * (GRID + 1) + i] = new float[]{
                        p.centerX + x3 * s,
                        p.centerY + y2 * s,
                        mirrorU ? (1f - u) : u,
                        v
                };
            }
        return grid;
    }

    private static void vertexTex(class_287 buf, Matrix4f m, float[][] grid,
                                   int i, int j, float z, int argb) {
        // Samples are stored row by row, so (i, j) sits at j*11 + i and the corners are 0, 10, 110
        // and 120.
        float[] p = grid[j * (GRID + 1) + i];
        buf.method_22918(m, p[0], p[1], z).method_22913(p[2], p[3]).method_39415(argb);
    }

    /**
     * Cheap soft drop shadow: offset, scaled copies of the card quad in a dark
     * semi-transparent colour.
     */
    private static void drawShadow(Matrix4f m, float[][] quad, Pose p, class_2960 face) {
        float a = class_3532.method_15363(p.alpha, 0f, 1f);
        if (a <= 0.01f) return;
        // The corners are taken as indices 0, 110, 120 and 10, the same order vertexTex uses for
        // a cell.
        int[] corners = {0, (GRID + 1) * (GRID + 1) - 1 - GRID, (GRID + 1) * (GRID + 1) - 1, GRID};
        // face centroid for scaling
        float cbx = (quad[0][0] + quad[GRID][0] + quad[(GRID + 1) * (GRID + 1) - 1][0]
                + quad[(GRID + 1) * (GRID + 1) - GRID - 1][0]) / 4f;
        float cby = (quad[0][1] + quad[GRID][1]
                + quad[(GRID + 1) * (GRID + 1) - 1][1]
                + quad[(GRID + 1) * (GRID + 1) - GRID - 1][1]) / 4f;
        float drop = p.height * 0.02f; // light shadow offset, scaled to card size

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(class_757::method_34543);
        RenderSystem.setShaderTexture(0, face);
        class_287 buf = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382, class_290.field_1575);
        // Four stacked quads, each larger, further offset and fainter. With height 100, drop is 2,
        // the offsets are 1, 1.9, 2.8 and 3.7, and the scales are 1.000 to 1.042 in steps of
        // 0.014; x moves by 0.6 of the offset and y by all of it.
        for (int pass = 0; pass < 4; pass++) {
            float off = drop * (0.5f + pass * 0.45f);
            float s = 1f + pass * 0.014f;
            // The first pass uses a*70 and the rest a*30 out of 255; the RGB bits are left zero,
            // so the vertex colour is black.
            int alpha = (int) (a * (pass == 0 ? 70 : 30));
            int col = (alpha << 24);
            float[] sx = new float[4], sy = new float[4];
            for (int k = 0; k < 4; k++) {
                float[] c = quad[corners[k]];
                sx[k] = cbx + (c[0] - cbx) * s + off * 0.6f;
                sy[k] = cby + (c[1] - cby) * s + off;
            }
            // use the face texture's UVs so its alpha shapes the silhouette
            for (int ci = 0; ci < 4; ci++) {
                // UVs come from the same four corners, so a mirrored back face also gives a
                // mirrored silhouette.
                float[] c = quad[corners[ci]];
                buf.method_22918(m, sx[ci], sy[ci], p.z - 1f).method_22913(c[2], c[3]).method_39415(col);
            }
        }
        class_286.method_43433(buf.method_60800());
    }

    /**
     * Additive foil: a narrow specular sweep across the face plus a faint
     * iridescent wash. Driven by {@code time} and the shine position; stays
     * subtle so it never overpowers the artwork.
     */
    private static void drawFoil(Matrix4f m, float[][] quad, Pose p, float strength,
                                  float tx, float ty, float time, boolean reverse) {
        RenderSystem.enableBlend();
        // SRC_ALPHA with ONE adds the foil colour, weighted by its alpha, onto the face, so the
        // foil can only brighten it.
        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
        RenderSystem.setShader(class_757::method_34540);

        class_287 buf = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382, class_290.field_1576);

        // sweep position follows the shine point so moving it walks the sparkle across the face
        float shine = tx * 0.7f + ty * 0.3f;

        for (int j = 0; j < GRID; j++) {
            for (int i = 0; i < GRID; i++) {
                // The foil reuses the projected grid, so it follows the tilt exactly, and sits 0.5
                // above the face depth.
                foilVertex(buf, m, quad, i, j, p.z + 0.5f, strength, shine, tx, ty, time, reverse);
                foilVertex(buf, m, quad, i, j + 1, p.z + 0.5f, strength, shine, tx, ty, time, reverse);
                foilVertex(buf, m, quad, i + 1, j + 1, p.z + 0.5f, strength, shine, tx, ty, time, reverse);
                foilVertex(buf, m, quad, i + 1, j, p.z + 0.5f, strength, shine, tx, ty, time, reverse);
            }
        }
        class_286.method_43433(buf.method_60800());
        // Only the blend function is reset here; draw disables blending afterwards.
        RenderSystem.defaultBlendFunc();
    }

    private static void foilVertex(class_287 buf, Matrix4f m, float[][] grid,
                                    int i, int j, float z, float strength, float shine,
                                    float tx, float ty, float time, boolean reverse) {
        float[] p = grid[j * (GRID + 1) + i];
        // u and v are rebuilt from the grid indices and not from the stored UV, so the foil is
        // never mirrored.
        float u = i / (float) GRID, v = j / (float) GRID;

        // fade out toward the edges so the foil rolls off at the border
        float edge = Math.min(Math.min(u, 1f - u), Math.min(v, 1f - v));
        // radial reaches 1 once edge is 1/12 ≈ 0.083. With a grid step of 0.1, only the outer ring
        // of vertices (edge 0) gets no foil.
        float radial = class_3532.method_15363(edge * 12f, 0f, 1f);

        // main specular band
        float along = u * 0.7f + v * 0.3f;
        // The band falls to zero where |along - shine| reaches 1/2.8 ≈ 0.36, or 1/1.6 ≈ 0.63 for
        // REVERSE. Squaring sharpens it: a gap of 0.1 gives 1 - 0.28 = 0.72, which squares to
        // about 0.52.
        float band = 1f - Math.abs(along - shine) * (reverse ? 1.6f : 2.8f);
        band = class_3532.method_15363(band, 0f, 1f);
        band *= band;

        // soft secondary glow tracking the shine point
        float d = (float) Math.sqrt((u - tx) * (u - tx) + (v - ty) * (v - ty));
        // ptr is 1 at the shine point and falls to 0 at a UV distance of 1/2.2 ≈ 0.45 or more.
        float ptr = 1f - class_3532.method_15363(d * 2.2f, 0f, 1f);

        // iridescent hue drifts slowly with time + position
        float hue = (along * 1.4f + shine * 0.8f + time * 0.03f) % 1f;
        float sat = reverse ? 0.35f : 0.55f;
        // Java's % keeps the sign of the dividend, so a negative sum leaves hue in (-1, 0); adding
        // 1 brings it into [0, 1).
        int rgb = class_3532.method_15369(hue < 0 ? hue + 1f : hue, sat, 1.0f);

        // Before strength and radial are applied the sum peaks at 0.75 + 0.35 + 0.05 = 1.15, hence
        // the clamp below. The 0.05 keeps a faint wash everywhere except the border.
        float intensity = (band * 0.75f + ptr * 0.35f + 0.05f) * strength * radial;
        int a = (int) (class_3532.method_15363(intensity, 0f, 1f) * 255f);
        buf.method_22918(m, p[0], p[1], z).method_39415((a << 24) | (rgb & 0xFFFFFF));
    }
}
