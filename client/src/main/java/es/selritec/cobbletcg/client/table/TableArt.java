/*
 * Holds the table's texture ids, their source sizes and a shared palette, plus drawing helpers the
 * table panels call. The float helpers push the matrix stack, translate and scale, draw in unit
 * space, then pop, so each call leaves the stack and colour as it found them. panel and badge use
 * whole-pixel fills; fill, outline, blit and centered accept fractional coordinates.
 */
package es.selritec.cobbletcg.client.table;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The table's textures, its palette, and the small drawing helpers the table
 * panels share.
 */
final class TableArt {
    /**
     * Static holder; never instantiated.
     */
    private TableArt() {}

    static final class_2960 PLAYMAT = tex("playmat");
    static final class_2960 FRAME_ACTIVE = tex("frame_active");
    static final class_2960 FRAME_BENCH = tex("frame_bench");
    static final class_2960 FRAME_PILE = tex("frame_pile");
    static final class_2960 FRAME_STADIUM = tex("frame_stadium");
    static final class_2960 COIN_HEADS = tex("coin_heads");
    static final class_2960 COIN_TAILS = tex("coin_tails");

    /** 10, 50 and 100, in order. */
    static final class_2960[] DAMAGE = {
            tex("damage_10"), tex("damage_50"), tex("damage_100"),
    };
    /**
     * Parallel to CONDITION_KEYS: the texture at index i belongs to the key at index i, so both
     * arrays must keep the same order and length.
     */
    static final class_2960[] CONDITIONS = {
            tex("condition_asleep"), tex("condition_confused"), tex("condition_paralyzed"),
            tex("condition_poisoned"), tex("condition_burned"),
    };
    static final String[] CONDITION_KEYS = {"asleep", "confused", "paralyzed", "poisoned", "burned"};

    /**
     * Builds an id in the cobbletcg_client namespace; tex("playmat") resolves to
     * textures/gui/table/playmat.png.
     */
    static class_2960 tex(String name) {
        return class_2960.method_60655("cobbletcg_client", "textures/gui/table/" + name + ".png");
    }

    static class_2960 icon(String name) {
        // icon("x") is the same as tex("icon_x").
        return tex("icon_" + name);
    }

    // Source sizes of the bitmaps, in pixels.
    static final int PLAYMAT_W = 384;
    static final int PLAYMAT_H = 216;
    static final int FRAME_W = 72;
    static final int FRAME_H = 100;
    static final int ICON = 32;
    static final int TOKEN = 48;
    static final int COIN = 64;

    // Shared palette, so a recolour here restyles every panel at once.
    static final int TEXT = 0xFFF0F3F8;
    static final int MUTED = 0xFF8A93A6;
    static final int DIM = 0xFF39435A;
    static final int GOLD = 0xFFF2C14E;
    static final int BLUE = 0xFF5AC8FA;
    static final int GREEN = 0xFF57D98A;
    static final int RED = 0xFFE5626C;
    static final int PURPLE = 0xFFA57BFF;
    static final int PANEL = 0xE00B1226;
    static final int PANEL_EDGE = 0xFF24345F;

    /** Draw the whole texture stretched over a rectangle. */
    static void blit(class_332 g, class_2960 texture, float x, float y, float w, float h,
                     int textureW, int textureH, float alpha) {
        // Empty or inverted rectangles draw nothing, which also avoids a zero or negative scale.
        if (w <= 0 || h <= 0) return;
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        // Maps the full textureW by textureH source onto w by h; a 72x100 frame drawn at 36x50 is
        // scaled by 0.5.
        g.method_51448().method_22905(w / textureW, h / textureH, 1);
        RenderSystem.enableBlend();
        // Alpha tints this draw only; it is reset to opaque right after so later draws are not
        // faded.
        g.method_51422(1, 1, 1, alpha);
        g.method_25290(texture, 0, 0, 0, 0, textureW, textureH, textureW, textureH);
        g.method_51422(1, 1, 1, 1);
        g.method_51448().method_22909();
    }

    static void blit(class_332 g, class_2960 texture, float x, float y, float w, float h,
                     int textureW, int textureH) {
        blit(g, texture, x, y, w, h, textureW, textureH, 1);
    }

    /** A flat rectangle with fractional bounds, drawn as a scaled 64x64 fill. */
    static void fill(class_332 g, float x0, float y0, float x1, float y1, int color) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(x0, y0, 0);
        // The 64x64 fill is scaled to the target, e.g. x0 0.5 to x1 10.5 gives 10 / 64 across, so
        // bounds need not be whole pixels.
        g.method_51448().method_22905((x1 - x0) / 64f, (y1 - y0) / 64f, 1);
        g.method_25294(0, 0, 64, 64, color);
        g.method_51448().method_22909();
    }

    /** A panel with a hard one-pixel edge and a soft drop shadow under it. */
    static void panel(class_332 g, int x0, int y0, int x1, int y1, int body, int edge) {
        // Shadow: a 2-pixel strip under the panel, shifted 1 pixel right.
        g.method_25294(x0 + 1, y1, x1 + 1, y1 + 2, 0x60000000);
        // The body is a centre block plus two side strips one pixel shorter at each end, leaving
        // the four corner pixels unfilled.
        g.method_25294(x0 + 1, y0, x1 - 1, y1, body);
        g.method_25294(x0, y0 + 1, x0 + 1, y1 - 1, body);
        g.method_25294(x1 - 1, y0 + 1, x1, y1 - 1, body);
        // The edge is drawn last, over the body.
        g.method_49601(x0, y0, x1 - x0, y1 - y0, edge);
    }

    /** A rectangle outline of the given thickness. */
    static void outline(class_332 g, float x0, float y0, float x1, float y1, float thickness, int color) {
        // Top and bottom bars span the full width and the side bars fit between them, so no pixel
        // is covered twice and translucent colours stay even.
        fill(g, x0, y0, x1, y0 + thickness, color);
        fill(g, x0, y1 - thickness, x1, y1, color);
        fill(g, x0, y0 + thickness, x0 + thickness, y1 - thickness, color);
        fill(g, x1 - thickness, y0 + thickness, x1, y1 - thickness, color);
    }

    /** A small text pill centred on the given point. */
    static void badge(class_332 g, class_327 font, String text, float x, float y, int color) {
        // 3 pixels of padding either side of the text; the pill is 11 tall with its top 5 above y.
        int w = font.method_1727(text) + 6;
        int left = Math.round(x - w / 2f);
        int top = Math.round(y - 5);
        panel(g, left, top, left + w, top + 11, PANEL, 0xFF3A4C80);
        g.method_51433(font, text, left + 3, top + 2, color, false);
    }

    /** Scaled text centred horizontally on a point. */
    static void centered(class_332 g, class_327 font, class_2561 text,
                         float cx, float y, float scale, int color, boolean shadow) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(cx, y, 0);
        g.method_51448().method_22905(scale, scale, 1);
        // Shifting left by half the unscaled width after scaling centres the scaled text on cx.
        g.method_51439(font, text, -font.method_27525(text) / 2, 0, color, shadow);
        g.method_51448().method_22909();
    }
}
