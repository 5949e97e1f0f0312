/*
 * Draws a card stack's artwork into a 16-pixel item cell in place of the item sprite. render
 * returns false, which leaves the normal drawing in place, when thumbnails are off, the stack has
 * no card image, or ImageCache has no THUMB texture yet. It blits at four times the size under a
 * quarter scale, then darkens missing cards or adds a moving sheen to foil and shiny ones.
 */
package es.selritec.cobbletcg.client.render;

import com.mojang.blaze3d.systems.RenderSystem;

import es.selritec.cobbletcg.client.CobbleTCGClient;
import es.selritec.cobbletcg.client.image.ImageCache;
import es.selritec.cobbletcg.protocol.TcgFinish;
import es.selritec.cobbletcg.protocol.TcgItemData;

import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * Draws the actual card artwork instead of the generic item sprite wherever
 * a card is rendered as an item in a GUI.
 */
public final class CardThumbnails {
    private CardThumbnails() {}

    /** Supersampling factor for thumbnail blits. */
    private static final int OVERSAMPLE = 4;

    /**
     * Draws {@code stack} at 16px height within the item cell, centered
     * horizontally.
     *
     * @return {@code true} when the stack was a card and has been drawn.
     */
    public static boolean render(class_332 g, class_1799 stack, int x, int y, int guiOffset) {
        if (!CobbleTCGClient.config().isThumbnails()) return false;
        TcgItemData.CardRef ref = TcgItemData.readCard(stack);
        if (ref == null || ref.image().isEmpty()) return false;

        ImageCache.Texture t = ImageCache.get().get(ref.image(), ImageCache.Kind.THUMB);
        if (t == null) return false; // not in yet; the default sprite shows meanwhile

        // Draw at a larger size and scale the pose down to fit the cell.
        float hcell = 16f;
        // Keeps the texture's aspect at 16 high; a 63:88 texture gives 16 × 0.716 ≈ 11.45.
        float hw = hcell * t.width() / t.height(); // ~11.5 for card artwork
        // That gives texW = round(45.8) = 46 and texH = 64, the units for the blit and both
        // overlays.
        int texW = Math.round(hw * OVERSAMPLE);
        int texH = Math.round(hcell * OVERSAMPLE);

        g.method_51448().method_22903();
        // Centres horizontally, (16 - 11.45)/2 ≈ 2.27, and lifts the drawing in z by 150 plus
        // guiOffset. The push needs its matching pop before returning.
        g.method_51448().method_46416(x + (16f - hw) / 2f, y, 150 + guiOffset);
        g.method_51448().method_22905(1f / OVERSAMPLE, 1f / OVERSAMPLE, 1f);
        RenderSystem.enableBlend();
        g.method_25293(t.id(), 0, 0, texW, texH, 0f, 0f, t.width(), t.height(), t.width(), t.height());
        if (ref.missing()) {
            // darken cards marked missing: quick legibility, no extra texture needed
            g.method_25294(0, 0, texW, texH, 0xB4101418);
        } else if (ref.finish() != TcgFinish.NORMAL || ref.tier().isShiny()) {
            // living sheen so thumbnails feel alive, like the tilted card
            float cycle = (class_156.method_658() % 2400L) / 2400f;
            // The cycle repeats every 2400 units of class_156.method_658. band runs from about -19
            // to 83, so the sheen enters above the image and leaves below it.
            int band = (int) (texH * (cycle * 1.6f - 0.3f));
            // Rises from 0 at cycle 0 to 70 at cycle 0.5 (where band is 32) and falls back toward
            // 0.
            int a = (int) (class_3532.method_15374(cycle * (float) Math.PI) * 70);
            if (a > 0) {
                int c = (a << 24) | 0xFFFFFF;
                // Two 10-unit gradients meet at band, going from transparent white (alpha 0) to c
                // and back, clamped to the image rows.
                g.method_25296(0, Math.max(0, band - 10), texW, Math.min(texH, band), 0xFFFFFF, c);
                g.method_25296(0, Math.max(0, band), texW, Math.min(texH, band + 10), c, 0xFFFFFF);
            }
        }
        g.method_51448().method_22909();
        return true;
    }
}
