/*
 * Shows one card large over a dark backdrop, with a button labelled to open its HD image in a
 * browser and one to close. Each frame recomputes the card's fit-to-screen size, eases tilt and
 * shine toward targets taken from the pointer, and draws the HD texture or, until it loads, the
 * thumbnail. Zoom and pan are fields shared by the scroll, drag, key and draw handlers: the input
 * handlers only change zoom, panX and panY, and the draw step applies them. The wide layout puts a
 * text column beside the card; the narrow one shows only the name above it.
 */
package es.selritec.cobbletcg.client.screen;

import es.selritec.cobbletcg.client.ClientTexts;
import es.selritec.cobbletcg.client.CobbleTCGClient;
import es.selritec.cobbletcg.client.image.ImageCache;
import es.selritec.cobbletcg.client.render.CardRenderer;
import es.selritec.cobbletcg.client.render.UiSounds;
import es.selritec.cobbletcg.protocol.CardView;
import es.selritec.cobbletcg.protocol.TcgFinish;
import es.selritec.cobbletcg.protocol.TcgTier;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_407;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Full-screen view of a single card. The card tilts toward the mouse and a
 * shine follows the pointer. The mouse wheel zooms up to 3x and, once zoomed,
 * dragging pans the view; R resets it.
 */
public class CardViewScreen extends class_437 {
    /**
     * The screen shown on close, which may be null; null also selects the close label and plays
     * the opening sound.
     */
    private final class_437 parent;
    private final CardView card;
    /**
     * Start time, used both for the open animation and as the clock of the foil effect.
     */
    private final long openedAt = class_156.method_658();

    /** Scale relative to the fit-to-screen card height. 1.0 is the whole card on screen. */
    private float zoom = 1f;
    /**
     * Pan offsets in screen pixels, added to the card centre; both are reset whenever zoom returns
     * to 1.
     */
    private float panX;
    private float panY;
    /**
     * Current tilt, eased every frame; tiltX follows the pointer's vertical offset and tiltY its
     * horizontal offset.
     */
    private float tiltX;
    private float tiltY;

    // Starting point of the shine; it eases toward the pointer from the first frame.
    private float shineX = 0.5f;
    private float shineY = 0.3f;

    /**
     * True during a zoomed left-drag; it zeroes the tilt target so the card levels out while
     * panning.
     */
    private boolean dragging;

    public CardViewScreen(CardView card, class_437 parent) {
        super(class_2561.method_43470(card.name()));
        this.card = card;
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Two 110-wide buttons sit 4 pixels either side of the centre line, 28 pixels above the
        // bottom.
        int bw = 110;
        int y = this.field_22790 - 28;
        this.method_37063(class_4185.method_46430(ClientTexts.get("viewer.open_browser"),
                        b -> class_407.method_49623(this, card.imageHd()))
                .method_46434(this.field_22789 / 2 - bw - 4, y, bw, 20).method_46431());
        this.method_37063(class_4185.method_46430(ClientTexts.get(parent == null ? "viewer.close" : "viewer.back"),
                        b -> this.method_25419())
                .method_46434(this.field_22789 / 2 + 4, y, bw, 20).method_46431());

        // The opening sound only plays when the viewer was not opened from another screen.
        if (parent == null) UiSounds.open();
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25296(0, 0, this.field_22789, this.field_22790, 0xE0080A12, 0xF0101522);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);

        // The side layout is chosen when width exceeds 1.25 times height. Example 800x400: side is
        // true, h = min(340, 440 / ASPECT ≈ 614.6) = 340, w ≈ 243.4, and the card is
        // centred at x 304, leaving the right side for text.
        boolean side = this.field_22789 > this.field_22790 * 1.25f;
        float pad = 60;
        // Height is limited by the screen height minus padding and by the width share (55% side,
        // 90% otherwise) converted through the width-to-height ratio.
        float h = Math.min(this.field_22790 - pad, (side ? this.field_22789 * 0.55f : this.field_22789 * 0.9f) / CardRenderer.ASPECT);
        float w = h * CardRenderer.ASPECT;
        float cx = side ? this.field_22789 * 0.38f : this.field_22789 / 2f;
        float cy = (this.field_22790 - 34) / 2f + 4;

        // Opening progress runs from 0 to 1 over 260 time units; halfway, open is 0.5 and ease is
        // 1 - 0.125 = 0.875.
        float open = class_3532.method_15363((class_156.method_658() - openedAt) / 260f, 0, 1);
        // Ease out cubed: the card settles quickly and coasts to rest.
        float ease = 1 - (1 - open) * (1 - open) * (1 - open);

        // Both targets are the raw offset; they are divided by zoom when applied.
        float targetTiltX = 0;
        float targetTiltY = 0;
        // The pointer offset is divided by 60% of the card size and clamped, so the target is at
        // most 14 either way. Example: pointer 0.3w right of centre gives 0.3 / 0.6 = 0.5, so
        // targetTiltY is 7, and at zoom 2 the applied target is 3.5.
        if (CobbleTCGClient.config().isTilt() && !dragging) {
            targetTiltY = class_3532.method_15363((mouseX - cx) / (w * 0.6f), -1, 1) * 14;
            targetTiltX = -class_3532.method_15363((mouseY - cy) / (h * 0.6f), -1, 1) * 14;
        }
        tiltX = class_3532.method_16439(0.18f, tiltX, targetTiltX / zoom);
        tiltY = class_3532.method_16439(0.18f, tiltY, targetTiltY / zoom);
        // The shine always follows the pointer, tilt or not.
        shineX = class_3532.method_16439(0.15f, shineX, class_3532.method_15363((mouseX - cx) / w + 0.5f, -0.2f, 1.2f));
        shineY = class_3532.method_16439(0.15f, shineY, class_3532.method_15363((mouseY - cy) / h + 0.5f, -0.2f, 1.2f));
        ImageCache cache = ImageCache.get();
        ImageCache.Texture hd = cache.get(card.imageHd(), ImageCache.Kind.HD);
        // The thumbnail is only requested while the HD texture is missing; if neither is ready,
        // face is null.
        ImageCache.Texture thumb = hd == null ? cache.get(card.image(), ImageCache.Kind.THUMB) : null;
        // The thumbnail stands in until the HD image has loaded.
        class_2960 face = hd != null ? hd.id() : thumb != null ? thumb.id() : null;

        // The drawn size grows from 85% to 100% of the zoomed height as the opening eases in.
        CardRenderer.Pose pose = new CardRenderer.Pose().set(cx + panX, cy + panY, h * zoom * (0.85f + 0.15f * ease));
        pose.rotX = tiltX;
        pose.rotY = tiltY;
        pose.alpha = ease;
        pose.z = 50;
        // Elapsed time divided by 50 drives the foil animation.
        float time = (class_156.method_658() - openedAt) / 50f;
        CardRenderer.draw(g, pose, face, card.tierEnum(), card.finishEnum(),
                shineX, shineY, CobbleTCGClient.config().isFoilEffect(), time);

        // The status text goes to depth 200 so it draws over the card, which sits at depth 50.
        if (hd == null) {
            boolean failed = cache.hasFailed(card.imageHd(), ImageCache.Kind.HD);
            class_2561 msg = ClientTexts.get(failed ? "viewer.failed" : "viewer.loading");
            g.method_51448().method_22903();
            g.method_51448().method_46416(0, 0, 200);
            g.method_27534(this.field_22793, msg, (int) cx, (int) (cy + h / 2 - 18), failed ? 0xFFE5626C : 0xFF8A93A6);
            g.method_51448().method_22909();
        }

        g.method_51448().method_22903();
        g.method_51448().method_46416(0, 0, 200);
        // The text column starts 28 pixels right of the card's unzoomed, unpanned right edge and
        // wraps 20 pixels before the screen edge.
        if (side) drawInfo(g, (int) (this.field_22789 * 0.38f + w / 2 + 28), (int) (cy - 60), this.field_22789 - 20);
        else g.method_27534(this.field_22793, class_2561.method_43470(card.name()).method_54663(card.tierEnum().rgb()), this.field_22789 / 2, 8, 0xFFFFFFFF);
        g.method_27534(this.field_22793, ClientTexts.get("viewer.hint"), this.field_22789 / 2, this.field_22790 - 40, 0xFF39435A);
        g.method_51448().method_22909();
    }

    /**
     * Draws name, set, number, rarity, finish and artist as a column; each line moves y down only
     * when it drew something.
     */
    private void drawInfo(class_332 g, int x, int y, int maxWidth) {
        TcgTier tier = card.tierEnum();
        // Wrap width is the room to the right of the card.
        int limit = Math.max(80, maxWidth - x);

        // The name is drawn at double scale.
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51448().method_22905(2, 2, 1);
        // The width limit is halved because the name is then drawn twice as large.
        g.method_51433(this.field_22793, this.field_22793.method_27523(card.name(), limit / 2), 0, 0, tier.rgb() | 0xFF000000, true);
        g.method_51448().method_22909();
        // Steps past the double-height name: 26 pixels.
        y += 15 * 2 - 4;

        y = line(g, x, y, card.setName(), 0xFFF0F3F8);
        y = line(g, x, y, card.number(), 0xFF8A93A6);
        y += 4;
        y = line(g, x, y, card.rarity(), tier.rgb() | 0xFF000000);
        // The finish line is left out for the normal finish.
        if (card.finishEnum() != TcgFinish.NORMAL) y = line(g, x, y, ClientTexts.get("finish." + card.finishEnum().key()).getString(), 0xFFF0F3F8);
        if (!card.artist().isEmpty()) {
            y += 4;
            line(g, x, y, ClientTexts.get("viewer.artist", "artist", card.artist()).getString(), 0xFF8A93A6);
        }
    }

    /**
     * Draws one line and returns the y for the next, 12 lower; null or empty text draws nothing
     * and keeps y, so a missing field leaves no gap.
     */
    private int line(class_332 g, int x, int y, String text, int color) {
        if (text == null || text.isEmpty()) return y;
        g.method_51433(this.field_22793, text, x, y, color, false);
        return y + 12;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        float was = zoom;
        // Each wheel step moves zoom by 0.15, clamped to 1..3.
        zoom = class_3532.method_15363(zoom + (float) vertical * 0.15f, 1, 3);
        if (zoom == 1) {
            panX = 0;
            panY = 0;
        } else if (was != zoom) {
            // Keep whatever you were looking at roughly where it is, instead of
            // letting the offset fly off-screen.
            float ratio = zoom / was;
            panX *= ratio;
            panY *= ratio;
        }
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dx, double dy) {
        // Panning needs zoom above 1 and button 0; anything else falls through to the default
        // handling.
        if (zoom > 1 && button == 0) {
            dragging = true;
            panX += (float) dx;
            panY += (float) dy;
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Cleared on release of any button, so tilt resumes.
        dragging = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // R resets the view.
        if (keyCode == 82) {
            zoom = 1;
            panX = 0;
            panY = 0;
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        // Goes back to the parent, which may be null.
        this.field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
