/*
 * Draws a two-sided card table from the latest TableStatePayload and turns mouse and key input
 * into TableActionPayload actions sent through TableClient. Each frame, renderTable first calls
 * track to react to a new payload and layout to recompute geometry. It then redraws every zone,
 * rebuilding the areas and buttons lists that the mouse handlers hit-test until the next frame.
 * Overlay state kept in fields (context menu, card list, pick mode, drag) decides which handler
 * gets a press, in a fixed priority order. All geometry is in virtual coordinates: guiScale scales
 * the pose stack when drawing and divides incoming mouse positions.
 */
package es.selritec.cobbletcg.client.table;

import es.selritec.cobbletcg.client.ClientTexts;
import es.selritec.cobbletcg.client.CobbleTCGClient;
import es.selritec.cobbletcg.client.image.ImageCache;
import es.selritec.cobbletcg.client.render.CardRenderer;
import es.selritec.cobbletcg.client.render.UiSounds;
import es.selritec.cobbletcg.client.screen.CardViewScreen;
import es.selritec.cobbletcg.protocol.TableActionPayload;
import es.selritec.cobbletcg.protocol.TableStatePayload;
import es.selritec.cobbletcg.protocol.TcgFinish;
import es.selritec.cobbletcg.protocol.TcgTier;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.class_1068;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_5455;
import net.minecraft.class_5481;
import net.minecraft.class_640;
import net.minecraft.class_7532;
import net.minecraft.class_8685;

/**
 * Holds per-screen UI state between frames. The payload itself is re-read from TableClient on
 * every render and on every input event, so stale fields such as list or pick are checked against
 * the current payload before use.
 */
public class TableScreen extends class_437 {

    /**
     * Tags every hit rectangle so that click, drop, dropKind, openMenu and cardOf can dispatch on
     * what sits under the cursor.
     */
    private enum Kind {SLOT, ATTACHED, HAND, OPP_HAND, DECK, DISCARD, LOST, PRIZES, STADIUM, COIN, LIST_CARD}

    /**
     * A hit rectangle with half-open bounds, so two touching areas never both claim a point. side
     * is 0 for the bottom player and 1 for the top one (STADIUM uses stadiumBy). For SLOT and
     * ATTACHED, index is -1 for the active slot or a bench position; for DISCARD and LOST it is
     * the top card's position, or -1 when the pile is empty. sub is only used by ATTACHED, as the
     * attached card's position.
     */
    private record Area(Kind kind, int side, int index, int sub, float x0, float y0, float x1, float y1) {
        boolean contains(double x, double y) {
            return x >= x0 && x < x1 && y >= y0 && y < y1;
        }
    }

    /**
     * gridButtons builds these with zero geometry, and drawPanel copies them into place. A null
     * action makes a button inert even when enabled is true, as the press handler checks both.
     */
    private record Button(int x, int y, int w, int h, class_2960 icon, class_2561 label, class_2561 tooltip,
                          boolean enabled, int accent, Runnable action) {
        /**
         * Same half-open test as Area, but on the integer rectangle. This lets buttons and areas
         * share edges without double hits.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * Created on every left press over an own hand card or an own non-empty slot. It becomes
     * active only after the cursor moves more than 4 virtual units; until then, releasing counts
     * as a click at startX and startY.
     */
    private static final class Drag {
        final Kind source;
        final int index;
        final double startX;
        final double startY;
        boolean active;

        Drag(Kind source, int index, double startX, double startY) {
            this.source = source;
            this.index = index;
            this.startX = startX;
            this.startY = startY;
        }
    }

    /**
     * A pending target choice. A side of -1 accepts a SLOT area on either side. then receives the
     * chosen area's side and index, and is called after pick has been cleared, so the callback may
     * set a new pick.
     */
    private record Pick(class_2561 hint, int side, BiConsumer<Integer, Integer> then) {}

    private enum ListKind {PEEK, DISCARD, LOST, HAND}

    /**
     * Which card list overlay is open and whose cards it shows. side is ignored for PEEK, which
     * always reads st.peek().
     */
    private record ListView(ListKind kind, int side) {}

    // card width / height
    private static final float CARD_RATIO = CardRenderer.ASPECT;

    /**
     * Preset amounts for the slot menu's damage row. HEAL_STEPS are sent as negative DAMAGE
     * amounts, and the heal row stops at the first step larger than the current damage.
     */
    private static final int[] DAMAGE_STEPS = {10, 20, 30, 50, 100};
    private static final int[] HEAL_STEPS = {10, 20, 30, 50};
    /**
     * Card counts offered by the deck menu's draw row; LOOK_STEPS feed the LOOK_TOP rows of both
     * the deck menu and the look button.
     */
    private static final int[] DRAW_STEPS = {1, 2, 3, 5, 7};
    private static final int[] LOOK_STEPS = {3, 5, 7};

    // geometry, recomputed each frame in virtual coordinates
    private int panelX;
    /**
     * boardW always equals panelX, so the board is everything left of the side panel. unit is the
     * height of an active card and scales nearly every other size; cardH is the bench card height.
     * The *Y fields are row centres, and cx is the board's horizontal centre, nudged slightly
     * right.
     */
    private float boardW;
    private float unit;
    private float cardH;
    private float oppBenchY;
    private float oppActiveY;
    private float myBenchY;
    private float myActiveY;
    private float midY;
    private float cx;

    /**
     * Filled in draw order during render. at() scans it backwards, so whatever was drawn last, and
     * is therefore visually on top, wins the hit test.
     */
    private final List<Area> areas = new ArrayList<>();
    private final List<Button> buttons = new ArrayList<>();

    /**
     * Compared by identity: track does its work only when TableClient hands out a different
     * payload object, so toasts and flips from one payload fire once.
     */
    private TableStatePayload seen;
    /**
     * -1 means no payload has been seen yet. The first coin count is adopted silently, so opening
     * the screen does not replay an earlier flip.
     */
    private int coinSeen = -1;
    private long coinAt;
    private boolean coinHeads;
    private int coinBy;
    /**
     * -2 is a sentinel for no previous payload. Together with the check on the turn banner, it
     * keeps the very first payload from triggering the your-turn banner.
     */
    private int lastCurrent = -2;
    private long turnBannerAt;
    private class_2561 toast;
    private long toastAt;
    private TableMenu menu;
    private Drag drag;
    private Pick pick;
    private ListView list;
    private int listScroll;
    private int logScroll;
    /**
     * Time of the first concede click. A second click within 3000 of it sends CONCEDE; afterwards
     * the button quietly disarms.
     */
    private long concedeArmedAt;
    private TableStatePayload.CardInfo hoverCard;
    /**
     * The key string of the area under the cursor. When it changes, hoverSince restarts, which
     * delays the large preview in drawPreview.
     */
    private Object hoverKey;
    private long hoverSince;
    /**
     * Index of the raised hand card from the last frame, or -1. It lets the raised card keep its
     * hover while the cursor is on the part that sticks up above the row.
     */
    private int handHover = -1;
    private final long openedAt = class_156.method_658();
    private boolean opened;
    /**
     * The factor from this screen's own gui coordinates to virtual ones; it is set whenever
     * method_25426 runs.
     */
    private float guiScale = 1.0f;

    public TableScreen() {
        super(ClientTexts.get("table.title"));
    }

    @Override
    protected void method_25426() {
        // Picks an integer scale so that the virtual height is near 380. For example, a window
        // height of 1080 gives round(2.84) = 3, so the virtual height is 360 and the width is
        // sw/3. guiScale divides that scale by the window's method_4495 factor: with a factor of
        // 2, guiScale is 1.5, so a gui mouse x of 300 becomes virtual 200.
        int sw = this.field_22787.method_22683().method_4489();
        int sh = this.field_22787.method_22683().method_4506();
        int scale = Math.max(1, Math.round(sh / 380f));
        this.guiScale = (float) (scale / this.field_22787.method_22683().method_4495());
        this.field_22789 = Math.max(1, sw / scale);
        this.field_22790 = Math.max(1, sh / scale);
        // The opened flag makes the open sound play only the first time this hook runs for the
        // instance.
        if (!this.opened) {
            this.opened = true;
            UiSounds.open();
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Every text key in this screen is looked up under the "table." prefix, with args passed
     * through to ClientTexts.
     */
    private static class_2561 t(String key, Object... args) {
        return ClientTexts.get("table." + key, args);
    }

    private static TableStatePayload state() {
        return TableClient.state();
    }

    /**
     * Only role 0 can act, and no one can act once phase is 2, where the game-over text is shown.
     * Spectating roles and finished games get read-only menus and disabled buttons.
     */
    private static boolean canAct(TableStatePayload st) {
        return st.role() == TableStatePayload.ROLE_PLAYER && st.phase() != 2;
    }

    /**
     * Runs at the start of every render but returns at once for the same payload object. A rising
     * coin count starts the flip animation in drawCoin; the first payload only records the count.
     */
    private void track(TableStatePayload st) {
        if (st == seen) return;
        long now = class_156.method_658();
        if (coinSeen < 0) {
            coinSeen = st.coin();
        } else if (st.coin() > coinSeen) {
            coinSeen = st.coin();
            coinAt = now;
            coinHeads = st.coinHeads();
            coinBy = st.coinBy();
            UiSounds.flip();
        }
        // A non-empty toast string replaces any showing toast and restarts its 3500 time window in
        // drawToast.
        if (!st.toast().isEmpty()) {
            toast = parse(st.toast());
            toastAt = now;
        }
        // Shows the your-turn banner only when current changes to 0 during phase 1 from another
        // player's turn. The -2 check skips the first payload, so opening the screen mid-turn
        // shows no banner.
        if (st.role() == TableStatePayload.ROLE_PLAYER && st.phase() == 1
                && st.current() == 0 && lastCurrent != 0 && lastCurrent != -2) {
            turnBannerAt = now;
            UiSounds.reveal(TcgTier.RARE);
        }
        lastCurrent = st.current();
        // peekKind drives the PEEK overlay from the server. A non-zero kind opens it, replacing
        // any other open list. Zero closes only a PEEK list and leaves discard, lost or hand lists
        // open.
        if (st.peekKind() != TableStatePayload.PEEK_NONE && (list == null || list.kind() != ListKind.PEEK)) {
            list = new ListView(ListKind.PEEK, 0);
            listScroll = 0;
        } else if (st.peekKind() == TableStatePayload.PEEK_NONE && list != null && list.kind() == ListKind.PEEK) {
            list = null;
        }
        // Game over cancels a pending pick, because slot picks could no longer act.
        if (st.phase() == 2) pick = null;
        seen = st;
    }

    /**
     * Parses the toast as serialized text, using the registries of the current connection or a
     * fallback when there is none. A null result or any exception shows the raw string as literal
     * text instead.
     */
    private class_2561 parse(String json) {
        try {
            class_2561 parsed = class_2561.class_2562.method_10877(json,
                    this.field_22787.method_1562() != null ? this.field_22787.method_1562().method_29091() : class_5455.field_40585);
            return parsed == null ? class_2561.method_43470(json) : parsed;
        } catch (Exception ignored) {
            return class_2561.method_43470(json);
        }
    }

    /**
     * Panel width is 24% of the virtual width, clamped to 128..210. Example at 640x360: the panel
     * is 154, so panelX and boardW are 486. unit is min(360/5.2, 486/6.6) = 69.2, and cardH is 54.
     * That gives bench and active row centres of about 53 and 125 on top, 291 and 220 at the
     * bottom, and midY about 172.
     */
    private void layout() {
        int panel = class_3532.method_15340(Math.round(field_22789 * 0.24f), 128, 210);
        panelX = field_22789 - panel;
        boardW = panelX;
        unit = Math.min(field_22790 / 5.2f, boardW / 6.6f);
        cardH = unit * 0.78f;
        // top leaves a strip for the opponent's hand backs. The bottom rows leave 0.55 unit for
        // the player's own hand, which drawHand pushes below the screen edge.
        float top = unit * 0.38f;
        oppBenchY = top + cardH / 2;
        oppActiveY = top + cardH + unit * 0.14f + unit / 2;
        myBenchY = field_22790 - unit * 0.55f - unit * 0.06f - cardH / 2;
        myActiveY = myBenchY - cardH / 2 - unit * 0.14f - unit / 2;
        midY = (oppActiveY + myActiveY) / 2;
        cx = boardW / 2 + unit * 0.1f;
    }

    /**
     * Centres count bench slots on cx, one card width plus 0.17 unit apart. Example count 5: slot
     * 0 sits two spacings left of cx and slot 2 sits on cx.
     */
    private float benchX(int i, int count) {
        float spacing = cardH * CARD_RATIO + unit * 0.17f;
        return cx + (i - (count - 1) / 2f) * spacing;
    }

    /**
     * Discard (and lost, below it) hug the board's right edge; the deck sits one card width plus a
     * small gap to their left.
     */
    private float discardX() {
        return boardW - unit * 0.2f - cardH * CARD_RATIO / 2;
    }

    private float deckX() {
        return discardX() - cardH * CARD_RATIO - unit * 0.16f;
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
        // no background; the table draws its own
    }

    /**
     * Does nothing until TableClient has a payload. The table is drawn inside a pushed, scaled
     * pose with the mouse converted to virtual units. The tooltip is drawn after the pop, at the
     * unscaled gui mouse position, wrapped to 200.
     */
    @Override
    public void method_25394(class_332 g, int guiMouseX, int guiMouseY, float partialTick) {
        TableStatePayload st = state();
        if (st == null) return;
        g.method_51448().method_22903();
        g.method_51448().method_22905(guiScale, guiScale, 1f);
        int mx = (int) (guiMouseX / guiScale);
        int my = (int) (guiMouseY / guiScale);
        class_2561 tooltip = renderTable(g, st, mx, my);
        g.method_51448().method_22909();
        if (tooltip != null) {
            g.method_51447(this.field_22793, this.field_22793.method_1728(tooltip, 200), guiMouseX, guiMouseY);
        }
    }

    /**
     * Geometry, areas and buttons are rebuilt from scratch here every frame, so the mouse handlers
     * always see what was last drawn. The draw order matters: later areas cover earlier ones in
     * at(), and overlays such as the list and the drag ghost come after the table.
     */
    private class_2561 renderTable(class_332 g, TableStatePayload st, int mx, int my) {
        track(st);
        layout();
        areas.clear();
        buttons.clear();
        // Kept so that a hover onto a card from nothing can be detected after this frame's hover
        // is found.
        TableStatePayload.CardInfo previousHover = hoverCard;
        hoverCard = null;
        Object key = null;

        drawPlaymat(g);
        drawSide(g, st, 1, mx, my);
        drawSide(g, st, 0, mx, my);
        drawMiddle(g, st, mx, my);
        drawOppHand(g, st, mx, my);
        drawHand(g, st, mx, my);
        drawBanners(g, st, mx, my);
        drawPanel(g, st, mx, my);
        if (list != null) drawList(g, st, mx, my);
        if (st.phase() == 2 && list == null) drawGameOver(g, st);
        if (drag != null && drag.active) drawDrag(g, st, mx, my);
        // No card hover while a menu is open or a drag is active. This stops the preview and the
        // hover-delay key from reacting under overlays.
        if (menu == null && (drag == null || !drag.active)) {
            Area area = at(mx, my);
            if (area != null) {
                hoverCard = cardOf(st, area);
                key = area.kind() + ":" + area.side() + ":" + area.index() + ":" + area.sub();
            }
        }
        // Any change of hovered area, including to or from nothing, restarts the preview delay.
        if (key == null || !key.equals(hoverKey)) {
            hoverKey = key;
            hoverSince = class_156.method_658();
        }
        // Handles the same key turning from no card to a card, for example when a menu closes over
        // a slot. hoverSince is moved to at least 50 before now, so the preview still waits about
        // 170 more instead of popping at once.
        if (previousHover == null && hoverCard != null) hoverSince = Math.max(hoverSince, class_156.method_658() - 50L);
        drawPreview(g, mx);
        drawCoin(g);
        drawToast(g);

        class_2561 tooltip = null;
        // The menu is drawn at z 300, above every other layer, and its tooltip takes precedence.
        // Otherwise the last button under the cursor supplies the tooltip, which matches the press
        // handler's top-most-first order.
        if (menu != null) {
            g.method_51448().method_22903();
            g.method_51448().method_46416(0f, 0f, 300f);
            menu.render(g, this.field_22793, mx, my);
            g.method_51448().method_22909();
            tooltip = menu.tooltip();
        } else {
            for (Button button : buttons) if (button.contains(mx, my) && button.tooltip() != null) tooltip = button.tooltip();
        }
        return tooltip;
    }

    // ---- playmat

    private void drawPlaymat(class_332 g) {
        // A cover fit: the larger ratio fills the board in both directions, and the scissor crops
        // the overflow to the board. Example boardW 486, height 360: the ratios are 1.27 and 1.67,
        // so the art is drawn 640x360, centred, with its sides trimmed.
        float scale = Math.max(boardW / TableArt.PLAYMAT_W, field_22790 / (float) TableArt.PLAYMAT_H);
        float w = TableArt.PLAYMAT_W * scale, h = TableArt.PLAYMAT_H * scale;
        scissor(g, 0, 0, panelX, field_22790);
        TableArt.blit(g, TableArt.PLAYMAT, boardW / 2 - w / 2, field_22790 / 2 - h / 2, w, h, TableArt.PLAYMAT_W, TableArt.PLAYMAT_H);
        g.method_44380();
        // darken the top and bottom edges
        g.method_25296(0, 0, panelX, (int) (unit * 0.5f), 0x90000000, 0);
        g.method_25296(0, field_22790 - (int) (unit * 0.7f), panelX, field_22790, 0x00000000, 0xA0000000);
    }

    // ---- a side's field (active, bench, prizes, deck, discard, lost)

    private void drawSide(class_332 g, TableStatePayload st, int side, int mx, int my) {
        // Side 1 uses the top rows and side 0 the bottom rows. The bench is laid out from the
        // payload's slot count, so a wider bench just packs tighter around cx.
        TableStatePayload.Side who = st.side(side);
        boolean top = side == 1;
        float activeY = top ? oppActiveY : myActiveY;
        float benchY = top ? oppBenchY : myBenchY;

        int slots = who.bench().size();
        for (int i = 0; i < slots; i++) {
            drawSlot(g, st, side, i, benchX(i, slots), benchY, cardH, mx, my);
        }
        // The active slot uses index -1 and is drawn at the full unit height, larger than bench
        // cards.
        drawSlot(g, st, side, -1, cx, activeY, unit, mx, my);

        // prizes: 6 mini mats in two columns between the rows
        float ph = unit * 0.42f;
        float pw = ph * CARD_RATIO;
        float gap = unit * 0.05f;
        float gridH = ph * 3 + gap * 2;
        float gridW = pw * 2 + gap;
        float gx = unit * 0.22f;
        float gy = (activeY + benchY) / 2 - gridH / 2;
        int prizes = who.prizes();
        for (int i = 0; i < 6; i++) {
            float x = gx + (i % 2) * (pw + gap) + pw / 2;
            float y = gy + (i / 2) * (ph + gap) + ph / 2;
            if (i < prizes) drawCard(g, null, x, y, ph, 0, 1f, false, mx, my);
            else TableArt.blit(g, TableArt.FRAME_PILE, x - pw * 0.58f, y - ph * 0.56f, pw * 1.16f, ph * 1.12f, TableArt.FRAME_W, TableArt.FRAME_H, 0.35f);
        }
        // One area covers the whole grid, padded by 2, so clicks anywhere on it map to TAKE_PRIZE
        // in click or to the prize menu.
        Area prizeArea = new Area(Kind.PRIZES, side, 0, 0, gx - 2, gy - 2, gx + gridW + 2, gy + gridH + 2);
        areas.add(prizeArea);
        if (prizeArea.contains(mx, my) && side == 0 && canAct(st) && prizes > 0) {
            TableArt.outline(g, prizeArea.x0(), prizeArea.y0(), prizeArea.x1(), prizeArea.y1(), 1f, TableArt.GOLD);
        }
        TableArt.badge(g, this.field_22793, String.valueOf(prizes), gx + gridW / 2, gy + gridH + 7f, TableArt.GOLD);
        label(g, t("prizes"), gx + gridW / 2, gy - 9f);

        // deck + piles parked to the right end
        float pileH = cardH;
        // Deck and discard share the active row, while lost sits under discard on the bench row at
        // 0.85 of the size.
        drawDeck(g, st, side, deckX(), activeY, pileH, mx, my);
        drawPile(g, st, side, Kind.DISCARD, who.discard(), discardX(), activeY, pileH, mx, my);
        drawPile(g, st, side, Kind.LOST, who.lost(), discardX(), benchY, pileH * 0.85f, mx, my);
    }

    /**
     * The stack thickness grows with the deck: min(5, 1 + count/12) layers, each offset up and
     * left. Example: 30 cards give 3 layers, and 60 or more give 5. The back layers are drawn
     * first with the largest offset, so the last layer drawn sits at the true position.
     */
    private void drawDeck(class_332 g, TableStatePayload st, int side, float x, float y, float h, int mx, int my) {
        TableStatePayload.Side who = st.side(side);
        float w = h * CARD_RATIO;
        frame(g, TableArt.FRAME_PILE, x, y, h, 0.8f);
        int count = who.deck();
        if (count > 0) {
            int layers = Math.min(5, 1 + count / 12);
            for (int i = 0; i < layers; i++) {
                float off = (layers - 1 - i) * Math.max(0.6f, h * 0.012f);
                drawCard(g, null, x - off, y - off, h, 0, 1f, false, mx, my);
            }
        }
        Area area = new Area(Kind.DECK, side, 0, 0, x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        areas.add(area);
        dropHighlight(g, st, area);
        if (area.contains(mx, my) && side == 0 && canAct(st)) hoverGlow(g, area);
        TableArt.badge(g, this.field_22793, String.valueOf(count), x, y + h / 2 + 2, TableArt.TEXT);
        label(g, t("deck"), x, y - h / 2 - 9f);
    }

    /**
     * Only the top two cards are drawn, the second shifted by one unit. The area index is the top
     * card's position, or -1 when empty, which cardOf uses to find the card. Lost piles get a
     * tinted overlay on top.
     */
    private void drawPile(class_332 g, TableStatePayload st, int side, Kind kind, List<Integer> cards, float x, float y, float h, int mx, int my) {
        float w = h * CARD_RATIO;
        frame(g, TableArt.FRAME_PILE, x, y, h, 0.8f);
        if (!cards.isEmpty()) {
            // the card below the top one peeks out by a pixel
            if (cards.size() > 1) drawCard(g, st.card(cards.get(cards.size() - 2)), x + 1, y + 1, h, 0, 1f, false, mx, my);
            drawCard(g, st.card(cards.get(cards.size() - 1)), x, y, h, 0, 1f, false, mx, my);
            if (kind == Kind.LOST) TableArt.fill(g, x - w / 2, y - h / 2, x + w / 2, y + h / 2, 0x704A1D8A);
        }
        Area area = new Area(kind, side, cards.isEmpty() ? -1 : cards.size() - 1, 0,
                x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        areas.add(area);
        dropHighlight(g, st, area);
        if (area.contains(mx, my) && !cards.isEmpty()) hoverGlow(g, area);
        TableArt.badge(g, this.field_22793, String.valueOf(cards.size()), x, y + h / 2 + 2, kind == Kind.LOST ? TableArt.PURPLE : TableArt.TEXT);
        label(g, t(kind == Kind.LOST ? "lost" : "discard"), x, y - h / 2 - 9f);
    }

    // ---- stadium + coin at the midline

    private void drawMiddle(class_332 g, TableStatePayload st, int mx, int my) {
        // stadium, turned toward whoever played it
        float sx = cx - unit * 1.3f;
        float h = cardH;
        float w = h * CARD_RATIO;
        frame(g, TableArt.FRAME_STADIUM, sx, midY, h, 0.85f);
        TableStatePayload.CardInfo stadium = st.card(st.stadium());
        if (stadium != null) {
            drawCard(g, stadium, sx, midY, h, st.stadiumBy() == 1 ? 180f : 0f, 1f, isOver(mx, my, sx, midY, w, h), mx, my);
        }
        Area area = new Area(Kind.STADIUM, st.stadiumBy(), 0, 0, sx - w / 2, midY - h / 2, sx + w / 2, midY + h / 2);
        areas.add(area);
        dropHighlight(g, st, area);
        label(g, t("stadium"), sx, midY + h / 2 + 3f);

        // coin
        float coinX = cx + unit * 1.3f;
        float size = unit * 0.42f;
        // A coin count of 0 means no flip yet: heads is shown at 0.55 alpha. For 1300 after a flip
        // the small coin is hidden while drawCoin animates the large one over the board.
        boolean heads = st.coin() == 0 || st.coinHeads();
        boolean spinning = class_156.method_658() - coinAt < 1300L;
        if (!spinning) {
            TableArt.blit(g, heads ? TableArt.COIN_HEADS : TableArt.COIN_TAILS,
                    coinX - size / 2, midY - size / 2, size, size, TableArt.COIN, TableArt.COIN, st.coin() == 0 ? 0.55f : 1f);
        }
        Area coin = new Area(Kind.COIN, 0, 0, 0, coinX - size / 2, midY - size / 2, coinX + size / 2, midY + size / 2);
        areas.add(coin);
        if (coin.contains(mx, my) && canAct(st)) hoverGlow(g, coin);
        label(g, t("coin"), coinX, midY + size / 2 + 3f);
    }

    // ---- one slot: stack, attached fan, damage, conditions

    private void drawSlot(class_332 g, TableStatePayload st, int side, int index, float x, float y, float h, int mx, int my) {
        TableStatePayload.Slot slot = st.side(side).slot(index);
        boolean active = index < 0;
        float w = h * CARD_RATIO;
        frame(g, active ? TableArt.FRAME_ACTIVE : TableArt.FRAME_BENCH, x, y, h, 0.9f);
        Area area = new Area(Kind.SLOT, side, index, 0, x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        if (slot == null || slot.isEmpty()) {
            areas.add(area);
            dropHighlight(g, st, area);
            pickHighlight(g, area, slot);
            return;
        }

        boolean mine = side == 0 && st.role() == TableStatePayload.ROLE_PLAYER;

        // attached cards fan down behind the top card, only the strip outside the top card shows
        List<Integer> attached = slot.attached();
        int n = attached.size();
        float step = n == 0 ? 0 : Math.min(h * 0.19f, (h * 0.5f) / n);
        for (int k = n - 1; k >= 0; k--) {
            float ay = y + (k + 1) * step;
            drawCard(g, st.card(attached.get(k)), x, ay, h * 0.94f, 0, 1f, false, mx, my);
            float stripTop = ay - step + h * 0.47f;
            areas.add(new Area(Kind.ATTACHED, side, index, k, x - w / 2, stripTop, x + w / 2, ay + h * 0.47f));
        }

        // evolution chain hints
        List<Integer> stack = slot.stack();
        for (int k = 0; k < stack.size() - 1; k++) {
            float sy = y - (stack.size() - 1 - k) * h * 0.06f;
            drawCard(g, stack.get(k) < 0 ? null : st.card(stack.get(k)), x, sy, h, 0, 1f, false, mx, my);
        }

        // A null top, for example a face-down card, skips rotation, damage tokens and HP below,
        // though the slot area is still added.
        TableStatePayload.CardInfo top = st.card(slot.top());
        float rot = 0;
        // Only a face-up active card is turned, by the first of conditions 0, 2 and 1 that it has.
        if (active && top != null && !slot.faceDown()) {
            // the active card is turned according to its condition
            if (slot.has(0)) rot = -90;
            else if (slot.has(2)) rot = 90;
            else if (slot.has(1)) rot = 180;
        }
        // Hover is suppressed during an active drag. The lift only applies while no menu is open,
        // so a card under a menu does not bob.
        boolean hover = area.contains(mx, my) && (drag == null || !drag.active);
        float lift = hover && menu == null ? h * 0.02f : 0f;
        // Own face-down cards are drawn at 0.7 alpha. The opponent's face-down cards stay fully
        // opaque.
        boolean dim = slot.faceDown() && mine;
        drawCard(g, top, x, y - lift, h, rot, dim ? 0.7f : 1f, hover, mx, my);
        // A 90-degree turn swaps the hit rectangle's width and height; 180 keeps the original
        // rectangle.
        if (rot != 0) {
            // resize the hit area to the turned card
            float half = Math.abs(rot) == 90 ? h / 2 : w / 2;
            area = new Area(Kind.SLOT, side, index, 0, x - half, y - (Math.abs(rot) == 90 ? w : h) / 2,
                    x + half, y + (Math.abs(rot) == 90 ? w : h) / 2);
        }
        areas.add(area);
        if (hover && menu == null) hoverGlow(g, area);
        dropHighlight(g, st, area);
        pickHighlight(g, area, slot);
        if (top == null) return;

        // damage counters as 100/50/10 tokens, at most six shown
        int damage = slot.damage();
        if (damage > 0) {
            List<Integer> tokens = new ArrayList<>();
            for (int i = 0; i < damage / 100; i++) tokens.add(2);
            if (damage % 100 >= 50) tokens.add(1);
            for (int i = 0; i < (damage % 50) / 10; i++) tokens.add(0);
            float ts = w * 0.34f;
            int shown = Math.min(tokens.size(), 6);
            int perRow = Math.min(3, shown);
            for (int i = 0; i < shown; i++) {
                int row = i / 3;
                int col = i % 3;
                // inRow centres a short second row on its own. With five tokens, the second row
                // holds two tokens, so its offset uses (2 - 1)/2.
                int inRow = Math.min(perRow, shown - row * 3);
                float tx = x + (col - (inRow - 1) / 2f) * ts * 0.8f - ts / 2;
                float ty = y - h * 0.08f + row * ts * 0.62f - ts / 2;
                TableArt.blit(g, TableArt.DAMAGE[tokens.get(i)], tx, ty, ts, ts, TableArt.TOKEN, TableArt.TOKEN);
            }
            if (tokens.size() > shown) TableArt.badge(g, this.field_22793, "+" + (tokens.size() - shown), x + ts, y - h * 0.08f, TableArt.TEXT);
        }

        // HP readout on the bottom edge, condition icons down the right side
        if (slot.hp() > 0) {
            int left = slot.hp() - damage;
            String text = Math.max(0, left) + "/" + slot.hp();
            int color = left <= 0 ? TableArt.RED : damage > 0 ? TableArt.GOLD : TableArt.GREEN;
            TableArt.badge(g, this.field_22793, text, x, y + h / 2 - 6f, color);
        }
        // Condition icons stack down the right edge in index order, leaving no gaps for conditions
        // that are absent.
        float iconSize = Math.max(8, w * 0.3f);
        int shown = 0;
        for (int i = 0; i < TableArt.CONDITIONS.length; i++) {
            if (slot.has(i)) {
                TableArt.blit(g, TableArt.CONDITIONS[i], x + w / 2 - iconSize * 0.65f, y - h / 2 + 2 + shown * (iconSize + 1), iconSize, iconSize, TableArt.ICON, TableArt.ICON);
                shown++;
            }
        }
    }

    // ---- opponent hand as overlapping backs

    private void drawOppHand(class_332 g, TableStatePayload st, int mx, int my) {
        TableStatePayload.Side side = st.top();
        int count = side.handCount();
        float h = unit * 0.62f;
        float w = h * CARD_RATIO;
        float spacing = Math.min(w * 0.55f, (boardW * 0.5f) / Math.max(1, count));
        float span = spacing * (count - 1);
        for (int i = 0; i < count; i++) {
            float x = cx - span / 2 + i * spacing;
            float off = i - (count - 1) / 2f;
            TableStatePayload.CardInfo info = i < side.hand().size() ? st.card(side.hand().get(i)) : null;
            drawCard(g, info, x, unit * 0.02f + Math.abs(off) * h * 0.02f, h, 180f - off * 3f, 1f, false, mx, my);
            if (info != null) areas.add(new Area(Kind.OPP_HAND, 1, i, 0, x - spacing / 2, 0, x + spacing / 2, h * 0.33f));
        }
        // With no ids at all, one area with index -1 spans the whole row. cardOf yields null for
        // it, but click and openMenu still let a role-2 viewer open the top player's hand list.
        if (side.hand().isEmpty()) {
            areas.add(new Area(Kind.OPP_HAND, 1, -1, 0, cx - span / 2 - w / 2, 0, cx + span / 2 + w / 2, h * 0.33f));
        }
        TableArt.badge(g, this.field_22793, String.valueOf(count), cx + span / 2 + w / 2 + 10f, unit * 0.17f, TableArt.TEXT);
    }

    // ---- own hand fanned along the bottom

    private void drawHand(class_332 g, TableStatePayload st, int mx, int my) {
        TableStatePayload.Side side = st.bottom();
        boolean faces = !side.hand().isEmpty();
        int count = faces ? side.hand().size() : side.handCount();
        if (count == 0) {
            handHover = -1;
            return;
        }
        float h = unit * 1.02f;
        float w = h * CARD_RATIO;
        float avail = boardW - unit * 2.4f;
        // Spacing is at most 0.72 card width and shrinks to fit avail, which leaves 2.4 unit of
        // margin. baseY puts the card centres below the screen edge so only the top part shows.
        float spacing = Math.min(w * 0.72f, avail / Math.max(1, count - 1));
        float span = spacing * (count - 1);
        float baseY = field_22790 + h * 0.5f - unit * 0.55f;
        // -1 unless a hand card is being dragged. The dragged card is left out of the row and
        // drawn by drawDrag instead.
        int dragging = drag != null && drag.active && drag.source == Kind.HAND ? drag.index : -1;

        // a raised card keeps its hover while the cursor is over it; otherwise the
        // overlapping resting cards are hit-tested right to left, each by its visible strip
        int hover = -1;
        // The raised card is 1.35 times taller, so it is tested against its raised rectangle
        // first. This stops the hover from flickering onto a neighbour while the cursor is on the
        // part sticking up.
        if (handHover >= 0 && handHover < count && menu == null && list == null) {
            float x = cx - span / 2 + handHover * spacing;
            float rh = h * 1.35f;
            if (mx >= x - rh * CARD_RATIO / 2 && mx < x + rh * CARD_RATIO / 2 && my >= field_22790 - rh - unit * 0.05f) hover = handHover;
        }
        // Each resting card except the last owns only the strip up to the next card's left edge.
        // Example spacing 20, width 52: card i covers x-26 up to x-6, and the last card covers its
        // full 52.
        if (hover < 0 && menu == null && list == null && (drag == null || !drag.active)) {
            for (int i = count - 1; i >= 0; i--) {
                float x = cx - span / 2 + i * spacing;
                float left = x - w / 2;
                float right = i == count - 1 ? x + w / 2 : Math.min(x + w / 2, x - w / 2 + spacing);
                if (mx >= left && mx < right && my >= field_22790 - unit * 0.55f) {
                    hover = i;
                    break;
                }
            }
        }
        handHover = hover;

        for (int i = 0; i < count; i++) {
            float x = cx - span / 2 + i * spacing;
            float off = i - (count - 1) / 2f;
            // off squared bends the row into a slight arc, with outer cards lower. Each card also
            // tilts 2.2 degrees per step from the centre.
            float y = baseY + off * off * h * 0.006f;
            // The hovered and dragged cards still register their strip areas, so the index stays
            // clickable, but they are not drawn in the row.
            if (i == hover || i == dragging) {
                areas.add(new Area(Kind.HAND, 0, i, 0, x - w / 2, field_22790 - unit * 0.55f, x - w / 2 + (i == count - 1 ? w : spacing), field_22790));
                continue;
            }
            TableStatePayload.CardInfo info = faces ? st.card(side.hand().get(i)) : null;
            drawCard(g, info, x, y, h, off * 2.2f, 1f, false, mx, my);
            areas.add(new Area(Kind.HAND, 0, i, 0, x - w / 2, field_22790 - unit * 0.55f, x - w / 2 + (i == count - 1 ? w : spacing), field_22790));
        }
        // The hovered card is redrawn raised at z 50, clamped inside the board, with an area
        // reaching the screen bottom. Added last, that area wins in at().
        if (hover >= 0 && hover != dragging) {
            float x = cx - span / 2 + hover * spacing;
            float rh = h * 1.35f;
            float ry = field_22790 - rh / 2 - unit * 0.08f;
            float rw = rh * CARD_RATIO;
            x = class_3532.method_15363(x, rw / 2 + 2, boardW - rw / 2 - 2);
            g.method_51448().method_22903();
            g.method_51448().method_46416(0, 0, 50f);
            TableStatePayload.CardInfo info = faces ? st.card(side.hand().get(hover)) : null;
            drawCard(g, info, x, ry, rh, 0, 1f, true, mx, my);
            g.method_51448().method_22909();
            areas.add(new Area(Kind.HAND, 0, hover, 0, x - rw / 2, ry - rh / 2, x + rw / 2, field_22790));
        }
        if (!faces) TableArt.badge(g, this.field_22793, String.valueOf(count), cx + span / 2 + w / 2 + 10f, field_22790 - unit * 0.3f, TableArt.TEXT);
    }

    // ---- drag ghost + drop hint

    private void drawDrag(class_332 g, TableStatePayload st, int mx, int my) {
        TableStatePayload.CardInfo info;
        float h;
        if (drag.source == Kind.HAND) {
            info = drag.index < st.bottom().hand().size() ? st.card(st.bottom().hand().get(drag.index)) : null;
            h = unit * 1.05f;
        } else {
            TableStatePayload.Slot slot = st.bottom().slot(drag.index);
            info = slot == null ? null : st.card(slot.top());
            h = drag.index < 0 ? unit : cardH;
        }
        g.method_51448().method_22903();
        g.method_51448().method_46416(0, 0, 200f);
        drawCard(g, info, mx, my, h, (float) class_3532.method_15350((mx - drag.startX) * 0.02, -8, 8), 0.92f, false, mx, my);
        // Shows the play hint under the same position test that drop uses to send PLAY_TRAINER: a
        // card passing playsOnTable, above the hand strip and left of the panel.
        if (info != null && drag.source == Kind.HAND && playsOnTable(info) && my < field_22790 - unit * 0.6f && mx < panelX) {
            TableArt.centered(g, this.field_22793, t("drop.play"), mx, my + h / 2 + 4, 1f, TableArt.GOLD, true);
        } else if (method_25442()) {
            TableArt.centered(g, this.field_22793, t("drop.force"), mx, my + h / 2 + 4, 1f, TableArt.MUTED, true);
        }
        g.method_51448().method_22909();
    }

    // ---- turn banners, claim prompts, pick mode

    private void drawBanners(class_332 g, TableStatePayload st, int mx, int my) {
        class_2561 line;
        int color;
        if (st.phase() == 0) {
            line = t("setup");
            color = TableArt.GOLD;
        } else if (st.phase() == 2) {
            line = t("over.title");
            color = TableArt.GOLD;
        } else if (st.current() == 0 && st.role() == TableStatePayload.ROLE_PLAYER) {
            line = t("turn_mine", "turn", st.turn());
            color = TableArt.GREEN;
        } else {
            TableStatePayload.Side who = st.side(st.current());
            line = t("turn_of", "turn", st.turn(), "player", who == null ? "?" : who.name());
            color = TableArt.TEXT;
        }
        float bannerY = oppActiveY + unit / 2 + (myActiveY - unit / 2 - oppActiveY - unit / 2) / 2 - 5;
        int w = this.field_22793.method_27525(line) + 12;
        int x0 = Math.round(cx - w / 2.0f);
        int y0 = Math.round(bannerY);
        TableArt.panel(g, x0, y0, x0 + w, y0 + 12, 0xD00B1226, 0xFF3A4C80);
        g.method_51439(this.field_22793, line, x0 + 6, y0 + 2, color, false);

        // Notices stack down from the top of the board; each notice call returns the next free y.
        int y = Math.round(unit * 0.36f) + 2;
        if (st.phase() == 0 && st.role() == TableStatePayload.ROLE_PLAYER) {
            y = notice(g, t(st.bottom().ready() ? "setup_waiting" : "setup_hint"), y, TableArt.GOLD);
        }
        if (pick != null) {
            y = notice(g, pick.hint(), y, TableArt.GOLD);
            notice(g, t("pick.cancel"), y, TableArt.MUTED);
        } else if (st.winClaim() >= 0 && st.phase() != 2) {
            TableStatePayload.Side who = st.side(st.winClaim());
            // A claim by the top player gives role 0 confirm and deny buttons. They sit left of
            // panelX, so drawPanel's loop skips them; drawTextButtons draws them at z 120. They
            // are rebuilt each frame and so exist only while this notice shows.
            if (st.winClaim() == 1 && st.role() == TableStatePayload.ROLE_PLAYER) {
                y = notice(g, t("claim.rival", "player", who.name()), y, TableArt.GREEN);
                int bw = 64;
                int first = buttons.size();
                int bx = Math.round(cx) - bw - 2;
                buttons.add(new Button(bx, y, bw, 14, null, t("claim.confirm"), null, true, TableArt.GREEN,
                        () -> TableClient.send(TableActionPayload.Action.CONFIRM_CLAIM)));
                buttons.add(new Button(bx + bw + 4, y, bw, 14, null, t("claim.deny"), null, true, TableArt.RED,
                        () -> TableClient.send(TableActionPayload.Action.DENY_CLAIM)));
                drawTextButtons(g, mx, my, first);
            } else if (st.winClaim() == 0 && st.role() == TableStatePayload.ROLE_PLAYER) {
                notice(g, t("claim.mine", "player", st.top().name()), y, TableArt.GOLD);
            } else {
                notice(g, t("claim.rival", "player", who.name()), y, TableArt.GOLD);
            }
        }

        // The your-turn banner lasts 1600: it fades in over 200, holds until 1200, then fades out
        // over 400. Its scale eases from 3.4 to 2.6 over the first 250. Example at 100: alpha 0.5
        // and scale 3.08.
        long since = class_156.method_658() - turnBannerAt;
        if (turnBannerAt > 0 && since < 1600L) {
            float alpha = since < 200 ? since / 200f : since > 1200 ? (1600f - since) / 400f : 1f;
            float scale = 2.6f + (1f - Math.min(1f, since / 250f)) * 0.8f;
            int a = (int) (alpha * 255) << 24;
            g.method_51448().method_22903();
            g.method_51448().method_46416(0, 0, 250f);
            g.method_25294(0, Math.round(midY - 22), panelX, Math.round(midY + 18), (int) (alpha * 0xD0) << 24);
            g.method_25294(0, Math.round(midY - 22), panelX, Math.round(midY - 21), a | 0xF2C14E);
            g.method_25294(0, Math.round(midY + 17), panelX, Math.round(midY + 18), a | 0xF2C14E);
            TableArt.centered(g, this.field_22793, t("banner.your_turn"), cx, midY - 4 * scale, scale, a | 0xF2C14E, true);
            g.method_51448().method_22909();
        }
    }

    /**
     * Centres the notice on cx but clamps it to keep 4 units inside the board. It is drawn at z
     * 120, and the next notice goes 15 units lower.
     */
    private int notice(class_332 g, class_2561 text, int y, int color) {
        int w = this.field_22793.method_27525(text) + 12;
        int x0 = class_3532.method_15340(Math.round(cx - w / 2.0f), 4, Math.max(4, Math.round(boardW) - w - 4));
        g.method_51448().method_22903();
        g.method_51448().method_46416(0, 0, 120f);
        TableArt.panel(g, x0, y, x0 + w, y + 13, TableArt.PANEL, color & 0xC0FFFFFF);
        g.method_51439(this.field_22793, text, x0 + 6, y + 3, color, false);
        g.method_51448().method_22909();
        return y + 15;
    }

    // ---- side panel

    private void drawPanel(class_332 g, TableStatePayload st, int mx, int my) {
        int x0 = panelX;
        int pw = field_22789 - x0;
        g.method_25294(x0, 0, field_22789, field_22790, 0xF2080D1C);
        g.method_25294(x0, 0, x0 + 1, field_22790, TableArt.PANEL_EDGE);
        g.method_25296(x0 + 1, 0, field_22789, 40, 0x30F2C14E, 0);

        int y = 5;
        y = drawPlayer(g, st, 1, x0 + 5, y, pw - 10);
        y = drawPlayer(g, st, 0, x0 + 5, y + 2, pw - 10);
        if (!st.format().isEmpty()) {
            g.method_51439(this.field_22793, t("format", "format", st.format()), x0 + 6, y + 2, TableArt.DIM, false);
            y += 12;
        }

        // action buttons: a 3 wide grid then a primary row pinned to the bottom
        int gap = 3;
        int cols = 3;
        // Example with panel width 154: bw = (144 - 6)/3 = 46. Nine grid buttons make three rows,
        // and gridY sits three rows of 23 plus 4 above the primary row.
        int bw = (pw - 10 - gap * (cols - 1)) / cols;
        int bh = 20;
        int primaryY = field_22790 - 5 - 22;

        List<Button> grid = gridButtons(st);
        int rows = (grid.size() + cols - 1) / cols;
        int gridY = primaryY - 4 - rows * (bh + gap);
        for (int i = 0; i < grid.size(); i++) {
            Button proto = grid.get(i);
            int bx = x0 + 5 + (i % cols) * (bw + gap);
            int by = gridY + (i / cols) * (bh + gap);
            buttons.add(new Button(bx, by, bw, bh, proto.icon(), proto.label(), proto.tooltip(), proto.enabled(),
                    proto.accent(), proto.action()));
        }
        buttons.add(primaryButton(st, x0 + 5, primaryY, pw - 10, 22));

        // Only buttons at or right of panelX are drawn here. Buttons added earlier by drawBanners
        // sit on the board and are drawn there.
        for (Button button : buttons) {
            if (button.x() >= x0) drawButton(g, button, mx, my);
        }

        // battle log fills the middle
        int logTop = y + 4;
        int logBottom = gridY - 6;
        g.method_51439(this.field_22793, t("log"), x0 + 6, logTop, TableArt.MUTED, false);
        logTop += 11;
        if (logBottom - logTop > 20) drawLog(g, st, x0 + 4, logTop, field_22789 - 4, logBottom);
    }

    /**
     * Each player row is 28 high, and the next one starts 30 lower. The row is highlighted during
     * that player's turn in phase 1. The face is dimmed and the stats turn red when the player is
     * offline.
     */
    private int drawPlayer(class_332 g, TableStatePayload st, int side, int x, int y, int w) {
        TableStatePayload.Side who = st.side(side);
        boolean turn = st.phase() == 1 && st.current() == side;
        TableArt.panel(g, x, y, x + w, y + 28, turn ? 0xC0213B2C : 0xC0111A33, turn ? TableArt.GREEN : TableArt.PANEL_EDGE);
        class_8685 skin = skin(who.uuid());
        class_7532.method_52722(g, skin, x + 4, y + 4, 20);
        if (!who.online()) g.method_25294(x + 4, y + 4, x + 24, y + 24, 0xA0000000);
        int textX = x + 28;
        String name = this.field_22793.method_27523(who.name(), w - 34);
        g.method_51433(this.field_22793, name, textX, y + 4, turn ? TableArt.GREEN : TableArt.TEXT, false);
        class_2561 stats = !who.online() ? t("offline")
                : st.phase() == 0
                ? t(who.ready() ? "ready_done" : "ready_wait")
                : t("stats", "hand", who.handCount(), "deck", who.deck(), "prizes", who.prizes());
        g.method_51448().method_22903();
        g.method_51448().method_46416(textX, y + 16, 0f);
        // Shrinks the stats line so it fits the width beside the face, never enlarging it.
        float scale = Math.min(1f, (w - 32f) / Math.max(1, this.field_22793.method_27525(stats)));
        g.method_51448().method_22905(scale, scale, 1f);
        g.method_51439(this.field_22793, stats, 0, 0, !who.online() ? TableArt.RED : TableArt.MUTED, false);
        g.method_51448().method_22909();
        return y + 30;
    }

    /**
     * Uses the skin from the connection's player entry for that UUID when one exists, otherwise
     * the default for the UUID. A string that does not parse as a UUID falls back to the default
     * for a fixed UUID.
     */
    private class_8685 skin(String uuid) {
        try {
            UUID id = UUID.fromString(uuid);
            class_640 info = this.field_22787.method_1562() == null ? null : this.field_22787.method_1562().method_2871(id);
            return info != null ? info.method_52810() : class_1068.method_4648(id);
        } catch (IllegalArgumentException ignored) {
            return class_1068.method_4648(new UUID(0L, 0L));
        }
    }

    /**
     * Entries longer than 9 characters whose third character is ':' lose their first 9 characters.
     * The newest line is brightest, the three before it mid-grey, and older ones dim. Text is
     * wrapped at the width divided by the 0.8 scale, so the scaled lines fill the box.
     */
    private void drawLog(class_332 g, TableStatePayload st, int x0, int y0, int x1, int y1) {
        float scale = 0.8f;
        int wrap = (int) ((x1 - x0 - 4) / scale);
        List<class_5481> lines = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        List<String> log = st.log();
        for (int i = 0; i < log.size(); i++) {
            String raw = log.get(i);
            String text = raw.length() > 9 && raw.charAt(2) == ':' ? raw.substring(9) : raw;
            int color = i == log.size() - 1 ? TableArt.TEXT : i >= log.size() - 4 ? 0xFFC3CAD8 : TableArt.MUTED;
            for (class_5481 part : this.field_22793.method_1728(class_2561.method_43470(text), wrap)) {
                lines.add(part);
                colors.add(color);
            }
        }
        int lineH = (int) Math.ceil(10f * scale);
        int visible = (y1 - y0) / lineH;
        logScroll = class_3532.method_15340(logScroll, 0, Math.max(0, lines.size() - visible));
        int end = lines.size() - logScroll;
        int start = Math.max(0, end - visible);
        TableArt.panel(g, x0, y0 - 2, x1, y1, 0x80060A16, 0xFF1A2547);
        scissor(g, x0, y0 - 1, x1, y1);
        for (int i = start; i < end; i++) {
            g.method_51448().method_22903();
            g.method_51448().method_46416(x0 + 3, y0 + (i - start) * lineH, 0f);
            g.method_51448().method_22905(scale, scale, 1f);
            g.method_51430(this.field_22793, lines.get(i), 0, 0, colors.get(i), false);
            g.method_51448().method_22909();
        }
        g.method_44380();
    }

    // ---- buttons

    private List<Button> gridButtons(TableStatePayload st) {
        List<Button> out = new ArrayList<>();
        if (st.role() != TableStatePayload.ROLE_PLAYER) {
            if (st.role() == TableStatePayload.ROLE_JUDGE) {
                out.add(proto("hand", t("btn.hand_of", "player", st.bottom().name()), true, 0, () -> openList(ListKind.HAND, 0)));
                out.add(proto("hand", t("btn.hand_of", "player", st.top().name()), true, 0, () -> openList(ListKind.HAND, 1)));
            }
            out.add(proto("close", t("btn.close"), true, 0, this::method_25419));
            return out;
        }
        boolean act = canAct(st);
        boolean setup = st.phase() == 0;
        out.add(proto("coin", t("btn.coin"), act, 0, () -> TableClient.send(TableActionPayload.Action.FLIP_COIN)));
        out.add(proto("search", t("btn.search"), act, 0, () -> TableClient.send(TableActionPayload.Action.SEARCH_DECK)));
        out.add(proto("look", t("btn.look"), act, 0, this::openLookMenu));
        if (setup) {
            int extra = st.bottom().extraDraws();
            out.add(proto("draw", t("btn.draw_extra", "count", extra), act && extra > 0, 0,
                    () -> TableClient.send(TableActionPayload.Action.DRAW_EXTRA)));
        } else {
            out.add(proto("draw", t("btn.draw"), act, 0, () -> TableClient.send(TableActionPayload.Action.DRAW, 1)));
        }
        out.add(proto("shuffle", t("btn.shuffle"), act, 0, () -> TableClient.send(TableActionPayload.Action.SHUFFLE)));
        out.add(proto("prize", t("btn.prize"), act && !setup && st.bottom().prizes() > 0, 0,
                () -> TableClient.send(TableActionPayload.Action.TAKE_PRIZE)));
        boolean claimMine = st.winClaim() == 0;
        out.add(proto("claim", t(claimMine ? "btn.claim_waiting" : "btn.claim"), act && !claimMine, TableArt.GOLD,
                () -> TableClient.send(TableActionPayload.Action.CLAIM_WIN)));
        // Two-click concede. The label shows the armed state when the grid is built, and the
        // action re-checks the clock, so a second click after 3000 only re-arms it.
        boolean armed = class_156.method_658() - concedeArmedAt < 3000L;
        out.add(proto("concede", t(armed ? "btn.concede_confirm" : "btn.concede"), act, armed ? TableArt.RED : 0, () -> {
            if (class_156.method_658() - concedeArmedAt < 3000L) {
                concedeArmedAt = 0;
                TableClient.send(TableActionPayload.Action.CONCEDE);
            } else {
                concedeArmedAt = class_156.method_658();
            }
        }));
        out.add(proto("close", t("btn.close"), true, 0, this::method_25419));
        return out;
    }

    /**
     * Grid prototypes carry no label, so drawButton renders them as centred icons with the text
     * shown as tooltip only.
     */
    private static Button proto(String icon, class_2561 tooltip, boolean enabled, int accent, Runnable action) {
        return new Button(0, 0, 0, 0, TableArt.icon(icon), null, tooltip, enabled, accent, action);
    }

    /**
     * Chosen by role, then phase, then readiness in setup, then whose turn it is. Only READY,
     * END_TURN and the game-over close are clickable; ending the turn also drops a pending pick.
     */
    private Button primaryButton(TableStatePayload st, int x, int y, int w, int h) {
        if (st.role() != TableStatePayload.ROLE_PLAYER) {
            return new Button(x, y, w, h, null, t(st.role() == TableStatePayload.ROLE_JUDGE ? "btn.judging" : "btn.watching"), null, false, 0, null);
        }
        if (st.phase() == 2) {
            return new Button(x, y, w, h, null, t("btn.game_over"), null, true, TableArt.GOLD, this::method_25419);
        }
        if (st.phase() == 0) {
            if (st.bottom().ready()) return new Button(x, y, w, h, null, t("btn.waiting"), null, false, 0, null);
            return new Button(x, y, w, h, TableArt.icon("ready"), t("btn.ready"), t("btn.ready_hint"), true, TableArt.GREEN,
                    () -> TableClient.send(TableActionPayload.Action.READY));
        }
        if (st.current() != 0) return new Button(x, y, w, h, null, t("btn.rival_turn"), null, false, 0, null);
        return new Button(x, y, w, h, TableArt.icon("end_turn"), t("btn.end_turn"), t("btn.end_turn_hint"),
                true, TableArt.GOLD, () -> {
            pick = null;
            TableClient.send(TableActionPayload.Action.END_TURN);
        });
    }

    /**
     * Hover counts only for enabled buttons with no menu open. Disabled buttons dim their icon to
     * 0.35 alpha and grey their label.
     */
    private void drawButton(class_332 g, Button button, int mx, int my) {
        boolean hover = button.enabled() && button.contains(mx, my) && menu == null;
        int accent = button.accent() != 0 ? button.accent() : 0xFF3A4C80;
        int body = !button.enabled() ? 0xC0121A30 : hover ? 0xFF22346A : 0xFF17224A;
        TableArt.panel(g, button.x(), button.y(), button.x() + button.w(), button.y() + button.h(),
                body, button.enabled() ? (hover ? 0xFFFFFFFF : accent) : TableArt.PANEL_EDGE);
        if (button.accent() != 0 && button.enabled()) g.method_25296(button.x() + 1, button.y() + 1, button.x() + button.w() - 1, button.y() + button.h() / 2, (button.accent() & 0xFFFFFF) | 0x40000000, 0);
        float alpha = button.enabled() ? 1f : 0.35f;
        int textColor = button.enabled() ? TableArt.TEXT : TableArt.MUTED;
        if (button.label() == null && button.icon() != null) {
            float s = Math.min(button.h() - 4, 16);
            TableArt.blit(g, button.icon(), button.x() + (button.w() - s) / 2f, button.y() + (button.h() - s) / 2f, s, s, TableArt.ICON, TableArt.ICON, alpha);
            return;
        }
        if (button.label() == null) return;
        int iconW = button.icon() != null ? 16 : 0;
        int textW = this.field_22793.method_27525(button.label());
        // The label scales down to fit beside the 16-wide icon slot, never up, and the pair is
        // centred as one unit.
        float scale = Math.min(1f, (button.w() - 8f - iconW) / Math.max(1, textW));
        float left = button.x() + (button.w() - textW * scale - iconW) / 2f;
        if (button.icon() != null) {
            TableArt.blit(g, button.icon(), left - 2, button.y() + (button.h() - 14) / 2f, 14, 14, TableArt.ICON, TableArt.ICON, alpha);
        }
        g.method_51448().method_22903();
        g.method_51448().method_46416(left + iconW, button.y() + (button.h() - 8f * scale) / 2f, 0f);
        g.method_51448().method_22905(scale, scale, 1f);
        g.method_51439(this.field_22793, button.label(), 0, 0, textColor, true);
        g.method_51448().method_22909();
    }

    /**
     * Draws the buttons added from index `from` onward at z 120, above the notices and the list
     * backdrop they belong to.
     */
    private void drawTextButtons(class_332 g, int mx, int my, int from) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(0, 0, 120f);
        for (int i = from; i < buttons.size(); i++) drawButton(g, buttons.get(i), mx, my);
        g.method_51448().method_22909();
    }

    // ---- card lists (peek, discard, lost, hands)

    private void openList(ListKind kind, int side) {
        list = new ListView(kind, side);
        listScroll = 0;
        menu = null;
    }

    /**
     * Closing a PEEK list sends CLOSE_PEEK as well as clearing it locally; other lists are local
     * only.
     */
    private void closeList() {
        if (list != null && list.kind() == ListKind.PEEK) TableClient.send(TableActionPayload.Action.CLOSE_PEEK);
        list = null;
    }

    private List<Integer> listCards(TableStatePayload st) {
        TableStatePayload.Side side = st.side(list.side());
        return switch (list.kind()) {
            case PEEK -> st.peek();
            case DISCARD -> side.discard();
            case LOST -> side.lost();
            case HAND -> side.hand();
        };
    }

    /**
     * The list box spans 6%..94% of the board width and 8%..86% of the height, leaving the side
     * panel usable.
     */
    private int[] listRect() {
        int x0 = Math.round(boardW * 0.06f);
        int x1 = Math.round(boardW * 0.94f);
        int y0 = Math.round(field_22790 * 0.08f);
        int y1 = Math.round(field_22790 * 0.86f);
        return new int[]{x0, y0, x1, y1};
    }

    /**
     * Dims the board at z 150 and lays the cards in a grid. Card height is capped so at least
     * about three rows fit. listScroll counts whole rows, clamped to rows minus visible rows.
     */
    private void drawList(class_332 g, TableStatePayload st, int mx, int my) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(0, 0, 150f);
        g.method_25294(0, 0, panelX, field_22790, 0xA0000000);
        int[] r = listRect();
        TableArt.panel(g, r[0], r[1], r[2], r[3], 0xF20A1022, 0xFF3A4C80);
        g.method_25296(r[0] + 1, r[1] + 1, r[2] - 1, r[1] + 24, 0x40F2C14E, 0);
        List<Integer> cards = listCards(st);
        TableStatePayload.Side side = st.side(list.side());
        class_2561 title = switch (list.kind()) {
            case PEEK -> st.peekKind() == TableStatePayload.PEEK_TOP ? t("list.peek_top", "count", cards.size())
                    : t("list.peek_search", "count", cards.size());
            case DISCARD -> t("list.discard", "player", side.name(), "count", cards.size());
            case LOST -> t("list.lost", "player", side.name(), "count", cards.size());
            case HAND -> t("list.hand", "player", side.name(), "count", cards.size());
        };
        g.method_51439(this.field_22793, title, r[0] + 8, r[1] + 7, TableArt.GOLD, true);
        // The move hint appears only for the player's own peek or discard lists, matching the
        // entries openListMenu adds.
        boolean own = list.side() == 0 && canAct(st)
                && (list.kind() == ListKind.PEEK || list.kind() == ListKind.DISCARD);
        if (own) {
            g.method_51439(this.field_22793, t("list.hint"), r[0] + 8 + this.field_22793.method_27525(title) + 10, r[1] + 7, TableArt.MUTED, false);
        }
        int top = r[1] + 22;
        int bottom = r[3] - 26;
        float ch = Math.min(unit * 1.1f, (bottom - top - 12) / 3f);
        float cw = ch * CARD_RATIO;
        float gap = 6f;
        int cols = Math.max(1, (int) ((r[2] - r[0] - 16 + gap) / (cw + gap)));
        int rowsVisible = Math.max(1, (int) ((bottom - top + gap) / (ch + gap)));
        int rows = (cards.size() + cols - 1) / cols;
        listScroll = class_3532.method_15340(listScroll, 0, Math.max(0, rows - rowsVisible));
        float gridW = cols * cw + (cols - 1) * gap;
        float left = (r[0] + r[2]) / 2f - gridW / 2;
        if (cards.isEmpty()) {
            TableArt.centered(g, this.field_22793, t("list.empty"), (r[0] + r[2]) / 2f, (top + bottom) / 2f, 1f, TableArt.MUTED, false);
        }
        scissor(g, r[0] + 1, top - 2, r[2] - 1, bottom + 2);
        // Starts at the first card of the scrolled-to row and stops at the first row past the
        // visible ones. LIST_CARD areas use the card's position in listCards, which cardOf and
        // openListMenu read back.
        for (int i = listScroll * cols; i < cards.size(); i++) {
            int row = i / cols - listScroll;
            if (row >= rowsVisible) break;
            float x = left + (i % cols) * (cw + gap) + cw / 2;
            float y = top + row * (ch + gap) + ch / 2;
            boolean hover = mx >= x - cw / 2 && mx < x + cw / 2 && my >= y - ch / 2 && my < y + ch / 2 && menu == null;
            drawCard(g, st.card(cards.get(i)), x, y - (hover ? 2 : 0), ch, 0, 1f, hover, mx, my);
            if (hover) TableArt.outline(g, x - cw / 2 - 1, y - ch / 2 - 3, x + cw / 2 + 1, y + ch / 2 - 1, 1f, TableArt.GOLD);
            areas.add(new Area(Kind.LIST_CARD, list.side(), i, 0, x - cw / 2, y - ch / 2, x + cw / 2, y + ch / 2));
        }
        g.method_44380();
        // Shows visible rows out of total, 1-based. Example: 5 rows, 2 visible, listScroll 1 gives
        // "2-3 / 5".
        if (rows > rowsVisible) {
            String pages = (listScroll + 1) + "-" + Math.min(rows, listScroll + rowsVisible) + " / " + rows;
            g.method_51433(this.field_22793, pages, r[2] - 8 - this.field_22793.method_1727(pages), r[3] - 18, TableArt.MUTED, false);
        }
        // The close button calls closeList, so a PEEK list also tells the server. Its label
        // changes when peekKind is 1.
        class_2561 done = list.kind() == ListKind.PEEK && st.peekKind() == TableStatePayload.PEEK_SEARCH
                ? t("list.shuffle_done") : t("list.done");
        int bw = this.field_22793.method_27525(done) + 24;
        int first = buttons.size();
        buttons.add(new Button((r[0] + r[2]) / 2 - bw / 2, r[3] - 22, bw, 16, null, done, null,
                true, TableArt.GOLD, this::closeList));
        drawTextButtons(g, mx, my, first);
        g.method_51448().method_22909();
    }

    /**
     * Drawn only when no list is open. Winner 2 shows the draw text, role 0 sees win or lose, and
     * other roles see the winning side's name, looked up by the winner index.
     */
    private void drawGameOver(class_332 g, TableStatePayload st) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(0, 0, 140f);
        int y0 = Math.round(midY - 34), y1 = Math.round(midY + 30);
        g.method_25296(0, y0, panelX, y1, 0xC0000000, 0xC0000000);
        g.method_25294(0, y0, panelX, y0 + 1, TableArt.GOLD);
        g.method_25294(0, y1 - 1, panelX, y1, TableArt.GOLD);
        class_2561 title;
        int color;
        if (st.winner() == 2) {
            title = t("over.draw");
            color = TableArt.TEXT;
        } else if (st.role() == TableStatePayload.ROLE_PLAYER) {
            title = t(st.winner() == 0 ? "over.win" : "over.lose");
            color = st.winner() == 0 ? TableArt.GOLD : TableArt.RED;
        } else {
            title = t("over.winner", "player", st.side(st.winner()).name());
            color = TableArt.GOLD;
        }
        TableArt.centered(g, this.field_22793, title, cx, y0 + 8, 2.4f, color, true);
        TableArt.centered(g, this.field_22793, class_2561.method_43470(st.endReason()), cx, y0 + 34, 1f, TableArt.MUTED, false);
        g.method_51448().method_22909();
    }

    // ---- coin flip

    private void drawCoin(class_332 g) {
        long since = class_156.method_658() - coinAt;
        if (coinAt == 0 || since > 3300L) return;
        float spin = class_3532.method_15363(since / 1100f, 0f, 1f);
        float eased = 1f - (1f - spin) * (1f - spin) * (1f - spin);
        // Example at 550 into the flip: spin 0.5, eased 0.875, angle 7π, cos -1, so the opposite
        // face shows at full width. The bounce peaks at that same midpoint.
        double angle = eased * Math.PI * 8;
        float cos = (float) Math.cos(angle);
        boolean front = cos >= 0;
        class_2960 result = coinHeads ? TableArt.COIN_HEADS : TableArt.COIN_TAILS;
        class_2960 other = coinHeads ? TableArt.COIN_TAILS : TableArt.COIN_HEADS;
        float alpha = since > 2800L ? (3300L - since) / 500f : 1f;
        float size = unit * 0.95f;
        float bounce = (float) Math.sin(spin * Math.PI) * unit * 0.6f;
        g.method_51448().method_22903();
        g.method_51448().method_46416(0, 0, 260f);
        g.method_25294(0, 0, panelX, field_22790, (int) (alpha * 0x60) << 24);
        float w = Math.max(1f, Math.abs(cos) * size);
        TableArt.blit(g, front ? result : other, cx - w / 2, midY - size / 2 - bounce, w, size, TableArt.COIN, TableArt.COIN, alpha);
        // The result text appears only once the spin ends and fades with the coin over the last
        // 500. Its alpha byte is kept at 4 or more.
        if (spin >= 1f) {
            TableStatePayload st = state();
            TableStatePayload.Side by = st == null ? null : st.side(coinBy);
            int a = (int) (alpha * 255);
            int ac = Math.max(4, a) << 24;
            TableArt.centered(g, this.field_22793, t(coinHeads ? "coin.heads" : "coin.tails"), cx, midY + size / 2 + 4,
                    2f, (coinHeads ? 0xF2C14E : 0xC3CAD8) | ac, true);
            if (by != null) {
                TableArt.centered(g, this.field_22793, t("coin.by", "player", by.name()), cx, midY + size / 2 + 24,
                        1f, 0x8A93A6 | ac, true);
            }
        }
        g.method_51448().method_22909();
    }

    /**
     * A toast lives 3500 and fades over its last 500, then the field is cleared. It sits just
     * above the bottom bench row at z 270.
     */
    private void drawToast(class_332 g) {
        if (toast == null) return;
        long since = class_156.method_658() - toastAt;
        if (since > 3500L) {
            toast = null;
            return;
        }
        float alpha = since > 3000L ? (3500L - since) / 500f : 1f;
        int w = this.field_22793.method_27525(toast) + 14;
        int x0 = Math.round(cx - w / 2.0f);
        int y0 = Math.round(myBenchY - cardH / 2 - 18);
        g.method_51448().method_22903();
        g.method_51448().method_46416(0, 0, 270f);
        TableArt.panel(g, x0, y0, x0 + w, y0 + 14, (int) (alpha * 0xE0) << 24 | 0x1A0B12, ((int) (alpha * 0xFF) << 24) | 0xE5626C);
        g.method_51439(this.field_22793, toast, x0 + 7, y0 + 3, ((int) (Math.max(0.02f, alpha) * 0xFF) << 24) | 0xFFFFFF, false);
        g.method_51448().method_22909();
    }

    // ---- hover preview: large card on the far side

    private void drawPreview(class_332 g, int mx) {
        if (hoverCard == null || menu != null || class_156.method_658() - hoverSince < 220L) return;
        float h = Math.min(field_22790 * 0.66f, boardW * 0.42f / CARD_RATIO);
        float w = h * CARD_RATIO;
        float x = mx < boardW / 2 ? boardW - w / 2 - 10 : w / 2 + 10;
        float y = Math.min(field_22790 - h / 2 - unit * 0.6f, field_22790 * 0.44f);
        g.method_51448().method_22903();
        g.method_51448().method_46416(0, 0, 230f);
        CardRenderer.Pose pose = new CardRenderer.Pose().set(x, y, h);
        pose.alpha = class_3532.method_15363((class_156.method_658() - hoverSince - 220L) / 120f, 0f, 1f);
        ImageCache cache = ImageCache.get();
        // The thumbnail is requested only when no MEDIUM texture is available. With neither, the
        // front is null.
        ImageCache.Texture hd = cache.get(hoverCard.view().imageHd(), ImageCache.Kind.MEDIUM);
        ImageCache.Texture thumb = hd == null ? cache.get(hoverCard.view().image(), ImageCache.Kind.THUMB) : null;
        class_2960 front = hd != null ? hd.id() : (thumb != null ? thumb.id() : null);
        CardRenderer.draw(g, pose, front, hoverCard.view().tierEnum(), hoverCard.view().finishEnum(),
                0.5f, 0.3f, CobbleTCGClient.config().isFoilEffect(),
                (class_156.method_658() - openedAt) / 50f);
        g.method_51448().method_22909();
    }

    // ---- drawing helpers

    private void frame(class_332 g, class_2960 texture, float x, float y, float h, float alpha) {
        float w = h * CARD_RATIO;
        // the frame is drawn slightly larger than the card it surrounds
        TableArt.blit(g, texture, x - w * 0.57f, y - h * 0.555f, w * 1.14f, h * 1.11f, TableArt.FRAME_W, TableArt.FRAME_H, alpha);
    }

    /**
     * Multiplies by guiScale because the pose stack is scaled, flooring the start and ceiling the
     * end so partly covered edge pixels stay inside the clip.
     */
    private void scissor(class_332 g, float x0, float y0, float x1, float y1) {
        g.method_44379((int) Math.floor(x0 * guiScale), (int) Math.floor(y0 * guiScale),
                (int) Math.ceil(x1 * guiScale), (int) Math.ceil(y1 * guiScale));
    }

    private void label(class_332 g, class_2561 text, float x, float y) {
        TableArt.centered(g, this.field_22793, text, x, y, 0.75f, 0xC08A93A6, false);
    }

    private void hoverGlow(class_332 g, Area area) {
        TableArt.outline(g, area.x0() - 1, area.y0() - 1, area.x1() + 1, area.y1() + 1, 1f, 0xC0F0F3F8);
    }

    /**
     * A centre-based rectangle test, as used for the stadium's shine.
     */
    private static boolean isOver(int mx, int my, float x, float y, float w, float h) {
        return mx >= x - w / 2 && mx < x + w / 2 && my >= y - h / 2 && my < y + h / 2;
    }

    /**
     * A null info draws with no front image, common tier and normal finish. HD images are
     * requested only when h times the window's method_4495 factor exceeds 170, falling back to the
     * thumbnail while HD is not ready. Example: h 100 at factor 2 gives 200, so HD is requested.
     */
    private void drawCard(class_332 g, TableStatePayload.CardInfo info, float x, float y, float h,
                          float rotZ, float alpha, boolean shine, int mx, int my) {
        CardRenderer.Pose pose = new CardRenderer.Pose().set(x, y, h);
        pose.rotZ = rotZ;
        pose.alpha = alpha;
        class_2960 front = null;
        TcgTier tier = TcgTier.COMMON;
        TcgFinish finish = TcgFinish.NORMAL;
        if (info != null) {
            ImageCache cache = ImageCache.get();
            double pixels = h * this.field_22787.method_22683().method_4495();
            ImageCache.Texture texture =
                    pixels > 170 ? cache.get(info.view().imageHd(), ImageCache.Kind.MEDIUM) : null;
            if (texture == null) texture = cache.get(info.view().image(), ImageCache.Kind.THUMB);
            front = texture == null ? null : texture.id();
            tier = info.view().tierEnum();
            finish = info.view().finishEnum();
        }
        float w = h * CARD_RATIO;
        // The cursor position is normalised across the card and clamped to -0.2..1.2 as the shine
        // centre. The foil effect needs both the shine flag and the config switch.
        float shineX = class_3532.method_15363((mx - (x - w / 2)) / w, -0.2f, 1.2f);
        float shineY = class_3532.method_15363((my - (y - h / 2)) / h, -0.2f, 1.2f);
        CardRenderer.draw(g, pose, front, tier, finish, shineX, shineY,
                shine && CobbleTCGClient.config().isFoilEffect(),
                (class_156.method_658() - openedAt) / 50f);
    }

    // ---- interaction

    private TableStatePayload.CardInfo draggedCard(TableStatePayload st) {
        if (drag == null || !drag.active || drag.source != Kind.HAND) return null;
        List<Integer> hand = st.bottom().hand();
        return drag.index < hand.size() ? st.card(hand.get(drag.index)) : null;
    }

    /**
     * What dropping the dragged card here would do: 0 nothing, 1 lawful,
     * 2 only allowed with shift held.
     */
    private int dropKind(TableStatePayload st, Area area) {
        if (drag == null || !drag.active) return 0;
        // A slot drag only targets another slot of the player's own side. Hand cards resolve
        // ATTACHED areas to their slot. Empty own slots accept BASIC cards lawfully. ATTACHABLE
        // cards go onto any occupied slot, even the opponent's. A POKEMON card that is not BASIC is
        // lawful only when evolvesFrom matches the top card's name, ignoring case.
        if (drag.source == Kind.SLOT) {
            return area.kind() == Kind.SLOT && area.side() == 0 && area.index() != drag.index
                    && (drag.index >= 0 || area.index() >= 0) ? 1 : 0;
        }
        TableStatePayload.CardInfo card = draggedCard(st);
        if (card == null) return 0;
        switch (area.kind()) {
            case SLOT, ATTACHED -> {
                TableStatePayload.Slot slot = st.side(area.side()).slot(area.index());
                if (slot == null) return 0;
                if (slot.isEmpty()) {
                    if (area.side() != 0) return 0;
                    return card.is(TableStatePayload.BASIC) ? 1 : 2;
                }
                if (card.is(TableStatePayload.ATTACHABLE)) return 1;
                if (area.side() != 0) return 0;
                if (card.is(TableStatePayload.POKEMON) && !card.is(TableStatePayload.BASIC)) {
                    TableStatePayload.CardInfo top = st.card(slot.top());
                    boolean lawful = top != null && card.evolvesFrom().equalsIgnoreCase(top.view().name());
                    return lawful ? 1 : 2;
                }
                return 2;
            }
            case DECK, DISCARD, LOST -> {
                return area.side() == 0 ? 1 : 0;
            }
            case STADIUM -> {
                return card.is(TableStatePayload.STADIUM) ? 1 : 2;
            }
            default -> {
                return 0;
            }
        }
    }

    /**
     * dropHighlight has no mouse parameter, so it reads the cursor straight from the mouse handler
     * and converts it to virtual units with the screen and window sizes. Shift-only targets are
     * shown only while method_25442 holds. Open targets pulse once per 1000; the one under the
     * cursor is filled and outlined at double width.
     */
    private void dropHighlight(class_332 g, TableStatePayload st, Area area) {
        int kind = dropKind(st, area);
        if (kind == 0) return;
        if (kind == 2 && !method_25442()) return;
        double mlx = this.field_22787.field_1729.method_1603() * field_22789
                / this.field_22787.method_22683().method_4480();
        double mly = this.field_22787.field_1729.method_1604() * field_22790
                / this.field_22787.method_22683().method_4507();
        boolean over = area.contains(mlx, mly);
        float pulse = 0.55f + 0.45f * class_3532.method_15374(
                (class_156.method_658() % 1000) / 1000f * (float) (Math.PI * 2));
        int color = kind == 1 ? 0x57D98A : 0xF2C14E;
        int a = (int) ((over ? 0.9f : 0.35f + 0.3f * pulse) * 255);
        if (over) TableArt.fill(g, area.x0(), area.y0(), area.x1(), area.y1(), 0x40000000 | color);
        TableArt.outline(g, area.x0() - 2, area.y0() - 2, area.x1() + 2, area.y1() + 2, over ? 2f : 1f,
                (a << 24) | color);
    }

    /**
     * Every slot area on the pick's side, or on both sides when side is -1, pulses, including
     * empty slots, so the player sees every target the press handler would accept.
     */
    private void pickHighlight(class_332 g, Area area, TableStatePayload.Slot slot) {
        if (pick == null) return;
        if (pick.side() >= 0 && pick.side() != area.side()) return;
        float pulse = 0.5f + 0.5f * class_3532.method_15374(
                (class_156.method_658() % 900) / 900f * (float) (Math.PI * 2));
        TableArt.outline(g, area.x0() - 2, area.y0() - 2, area.x1() + 2, area.y1() + 2, 1f,
                (int) ((0.4f + 0.5f * pulse) * 255) << 24 | 0xF2C14E);
    }

    private static boolean playsOnTable(TableStatePayload.CardInfo info) {
        return info.is(TableStatePayload.TRAINER) && !info.is(TableStatePayload.STADIUM)
                && !info.is(TableStatePayload.ATTACHABLE);
    }

    /**
     * Returns the top-most area under the point. While a list is open, only LIST_CARD areas count,
     * so board zones beneath the overlay cannot be hit.
     */
    private Area at(double mx, double my) {
        for (int i = areas.size() - 1; i >= 0; i--) {
            Area area = areas.get(i);
            if (list != null && area.kind() != Kind.LIST_CARD) continue;
            if (area.contains(mx, my)) return area;
        }
        return null;
    }

    /**
     * Maps an area back to a card from the current payload, with null for empty slots, empty
     * piles, card backs and out-of-range indices. A STADIUM area always resolves to st.stadium(),
     * whatever its side.
     */
    private TableStatePayload.CardInfo cardOf(TableStatePayload st, Area area) {
        TableStatePayload.Side side = area.side() >= 0 ? st.side(area.side()) : null;
        return switch (area.kind()) {
            case SLOT -> {
                TableStatePayload.Slot slot = side == null ? null : side.slot(area.index());
                yield slot == null || slot.isEmpty() ? null : st.card(slot.top());
            }
            case ATTACHED -> {
                TableStatePayload.Slot slot = side == null ? null : side.slot(area.index());
                yield slot == null || area.sub() >= slot.attached().size() ? null : st.card(slot.attached().get(area.sub()));
            }
            case HAND -> area.index() < st.bottom().hand().size() ? st.card(st.bottom().hand().get(area.index())) : null;
            case OPP_HAND -> area.index() >= 0 && area.index() < st.top().hand().size() ? st.card(st.top().hand().get(area.index())) : null;
            case DISCARD -> area.index() >= 0 && side != null && area.index() < side.discard().size() ? st.card(side.discard().get(area.index())) : null;
            case LOST -> area.index() >= 0 && side != null && area.index() < side.lost().size() ? st.card(side.lost().get(area.index())) : null;
            case STADIUM -> st.card(st.stadium());
            case LIST_CARD -> {
                List<Integer> cards = list == null ? List.of() : listCards(st);
                yield area.index() < cards.size() ? st.card(cards.get(area.index())) : null;
            }
            default -> null;
        };
    }

    @Override
    public boolean method_25402(double guiX, double guiY, int button) {
        double mx = guiX / guiScale;
        double my = guiY / guiScale;
        TableStatePayload st = state();
        if (st == null) return true;

        if (menu != null) {
            // Clicking inside the menu closes it only when menu.click reports an activation.
            // Clicking outside just closes it without acting.
            if (menu.contains(mx, my)) {
                if (menu.click(this.field_22793, mx, my)) {
                    menu = null;
                    UiSounds.flip();
                }
            } else {
                menu = null;
            }
            return true;
        }

        for (int i = buttons.size() - 1; i >= 0; i--) {
            Button btn = buttons.get(i);
            if (btn.contains(mx, my)) {
                if (btn.enabled() && btn.action() != null) {
                    UiSounds.flip();
                    btn.action().run();
                }
                return true;
            }
        }

        Area area = at(mx, my);
        // In pick mode, button 1 cancels. Any other button on a SLOT area of the allowed side runs
        // the callback. Presses anywhere else are swallowed and leave the pick waiting.
        if (pick != null) {
            if (button == 1) {
                pick = null;
            } else if (area != null && area.kind() == Kind.SLOT
                    && (pick.side() < 0 || pick.side() == area.side())) {
                var then = pick.then();
                pick = null;
                then.accept(area.side(), area.index());
            }
            return true;
        }

        // Inside a list, button 2 on a card opens the viewer and any other button opens the card's
        // menu. A click outside the box on the board closes the list, except PEEK, which must be
        // closed with its button.
        if (list != null) {
            int[] r = listRect();
            if (area != null && area.kind() == Kind.LIST_CARD) {
                if (button == 2) view(cardOf(st, area));
                else openListMenu(st, area.index(), (int) mx, (int) my);
            } else if (!(mx >= r[0] && mx < r[2] && my >= r[1] && my < r[3]) && list.kind() != ListKind.PEEK && mx < panelX) {
                list = null;
            }
            return true;
        }

        if (area == null) return true;
        if (button == 1) {
            openMenu(st, area, (int) mx, (int) my);
            return true;
        }
        if (button == 2) {
            view(cardOf(st, area));
            return true;
        }
        // A left press on a draggable item only records a pending Drag; release decides between a
        // drop and a click. Presses the player cannot act on fall through to click at once.
        if (button == 0 && canAct(st)) {
            if (area.kind() == Kind.HAND && area.index() < st.bottom().hand().size()) {
                drag = new Drag(Kind.HAND, area.index(), mx, my);
                return true;
            }
            if (area.kind() == Kind.SLOT && area.side() == 0) {
                TableStatePayload.Slot slot = st.bottom().slot(area.index());
                if (slot != null && !slot.isEmpty()) {
                    drag = new Drag(Kind.SLOT, area.index(), mx, my);
                    return true;
                }
            }
        }
        if (button == 0) click(st, area);
        return true;
    }

    @Override
    public boolean method_25403(double guiX, double guiY, int button, double dx, double dy) {
        double mx = guiX / guiScale;
        double my = guiY / guiScale;
        if (drag != null && !drag.active && Math.hypot(mx - drag.startX, my - drag.startY) > 4) {
            drag.active = true;
            UiSounds.flip();
        }
        return true;
    }

    @Override
    public boolean method_25406(double guiX, double guiY, int button) {
        double mx = guiX / guiScale;
        double my = guiY / guiScale;
        TableStatePayload st = state();
        if (drag == null || button != 0 || st == null) return true;
        Drag done = drag;
        if (done.active) {
            drop(st, done, at(mx, my), mx, my);
            drag = null;
        } else {
            drag = null;
            Area area = at(done.startX, done.startY);
            if (area != null) click(st, area);
        }
        return true;
    }

    @Override
    public boolean method_25401(double guiX, double guiY, double scrollX, double scrollY) {
        double mx = guiX / guiScale;
        if (list != null) {
            listScroll -= (int) Math.signum(scrollY);
        } else if (mx >= panelX) {
            logScroll += (int) Math.signum(scrollY) * 2;
        }
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            if (menu != null) menu = null;
            else if (pick != null) pick = null;
            else if (list != null) closeList();
            else method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        TableClient.send(TableActionPayload.Action.CLOSE);
        super.method_25419();
    }

    // ---- actions

    private void click(TableStatePayload st, Area area) {
        boolean act = canAct(st);
        switch (area.kind()) {
            case DECK -> {
                if (area.side() == 0 && act) TableClient.send(TableActionPayload.Action.DRAW, 1);
            }
            case DISCARD -> openList(ListKind.DISCARD, area.side());
            case LOST -> openList(ListKind.LOST, area.side());
            case PRIZES -> {
                if (area.side() == 0 && act && st.phase() == 1) {
                    TableClient.send(TableActionPayload.Action.TAKE_PRIZE);
                }
            }
            case COIN -> {
                if (act) TableClient.send(TableActionPayload.Action.FLIP_COIN);
            }
            case OPP_HAND -> {
                if (st.role() == TableStatePayload.ROLE_JUDGE) openList(ListKind.HAND, 1);
                else view(cardOf(st, area));
            }
            case SLOT, ATTACHED, HAND, STADIUM -> view(cardOf(st, area));
            default -> {
            }
        }
    }

    /**
     * method_25442 is read once, at release. A slot drag swaps the active card with a bench slot
     * when either end is the active slot (index -1), and sends MOVE_BENCH between two bench slots.
     */
    private void drop(TableStatePayload st, Drag done, Area target, double mx, double my) {
        boolean force = method_25442();
        if (done.source == Kind.SLOT) {
            if (target == null || target.kind() != Kind.SLOT || target.side() != 0 || target.index() == done.index) return;
            int from = done.index;
            int to = target.index();
            if (from < 0) TableClient.send(TableActionPayload.Action.SWAP, to);
            else if (to < 0) TableClient.send(TableActionPayload.Action.SWAP, from);
            else TableClient.send(TableActionPayload.Action.MOVE_BENCH, from, to);
            return;
        }
        // hand drag
        int index = done.index;
        // A drag whose index no longer fits the current hand is dropped silently.
        if (index >= st.bottom().hand().size()) return;
        TableStatePayload.CardInfo card = st.card(st.bottom().hand().get(index));
        // Without the modifier, slot, attached and stadium drops proceed only for lawful
        // placements, matching the green highlights.
        if (target != null && !force
                && (target.kind() == Kind.SLOT || target.kind() == Kind.ATTACHED || target.kind() == Kind.STADIUM)
                && dropKind(st, target) != 1) {
            // a placement that is not lawful only goes through with shift held
            return;
        }
        // A drop on no zone, the hand strip, the coin, prizes or the opponent's hand plays the
        // card only if it passes playsOnTable during phase 1 and was released above the hand strip
        // on the board. Anything else is cancelled.
        if (target == null || target.kind() == Kind.HAND || target.kind() == Kind.COIN
                || target.kind() == Kind.PRIZES || target.kind() == Kind.OPP_HAND) {
            if (card != null && playsOnTable(card) && st.phase() == 1
                    && my < field_22790 - unit * 0.6f && mx < panelX) {
                TableClient.send(TableActionPayload.Action.PLAY_TRAINER, index);
            }
            return;
        }
        switch (target.kind()) {
            case SLOT, ATTACHED -> {
                TableStatePayload.Slot slot = st.side(target.side()).slot(target.index());
                if (slot == null) return;
                // An empty slot accepts benching only on the player's own side. An occupied slot
                // on either side gets PLAY_ONTO with the force flag, which leaves the evolve or
                // attach choice to the server.
                if (slot.isEmpty()) {
                    if (target.side() == 0) {
                        TableClient.send(TableActionPayload.Action.BENCH, force,
                                TableActionPayload.Zone.HAND.ordinal(), index, target.index());
                    }
                } else {
                    TableClient.send(TableActionPayload.Action.PLAY_ONTO, force, index, target.side(), target.index());
                }
            }
            // Dropping on the own deck puts the card on top, or on the bottom when the modifier is
            // held.
            case DECK -> {
                if (target.side() == 0) {
                    TableClient.send(TableActionPayload.Action.MOVE, TableActionPayload.Zone.HAND.ordinal(), index,
                            (force ? TableActionPayload.Zone.DECK_BOTTOM : TableActionPayload.Zone.DECK).ordinal());
                }
            }
            case DISCARD -> {
                if (target.side() == 0) {
                    TableClient.send(TableActionPayload.Action.MOVE, TableActionPayload.Zone.HAND.ordinal(), index,
                            TableActionPayload.Zone.DISCARD.ordinal());
                }
            }
            case LOST -> {
                if (target.side() == 0) {
                    TableClient.send(TableActionPayload.Action.MOVE, TableActionPayload.Zone.HAND.ordinal(), index,
                            TableActionPayload.Zone.LOST.ordinal());
                }
            }
            case STADIUM -> TableClient.send(TableActionPayload.Action.PLAY_STADIUM, force, index);
            default -> {
            }
        }
        // The sound plays only for drops that reach the zone switch; the early returns above stay
        // silent.
        UiSounds.flip();
    }

    /**
     * Opens the viewer with this screen as its parent; a null card does nothing.
     */
    private void view(TableStatePayload.CardInfo card) {
        if (card == null) return;
        this.field_22787.method_1507(new CardViewScreen(card.view(), this));
    }

    // ---- context menus

    private void openMenu(TableStatePayload st, Area area, int mx, int my) {
        TableMenu m = switch (area.kind()) {
            case SLOT, ATTACHED -> slotMenu(st, area.side(), area.index());
            case HAND -> handMenu(st, area.index());
            case OPP_HAND -> {
                if (st.role() == TableStatePayload.ROLE_JUDGE) openList(ListKind.HAND, 1);
                yield null;
            }
            case DECK -> area.side() == 0 && canAct(st) ? deckMenu(st) : null;
            case DISCARD, LOST -> {
                openList(area.kind() == Kind.DISCARD ? ListKind.DISCARD : ListKind.LOST, area.side());
                yield null;
            }
            case PRIZES -> area.side() == 0 && canAct(st) && st.phase() == 1
                    && st.bottom().prizes() > 0
                    ? new TableMenu().title(t("prizes"), TableArt.GOLD)
                    .entry(t("menu.take_prize"), TableArt.icon("prize"), () -> TableClient.send(TableActionPayload.Action.TAKE_PRIZE))
                    : null;
            case STADIUM -> stadiumMenu(st);
            case COIN -> canAct(st)
                    ? new TableMenu().entry(t("btn.coin"), TableArt.icon("coin"),
                    () -> TableClient.send(TableActionPayload.Action.FLIP_COIN)) : null;
            default -> null;
        };
        if (m == null || m.isEmpty()) return;
        this.menu = m.place(this.field_22793, mx + 2, my + 2, field_22789, field_22790);
    }

    /**
     * Menus for empty slots are null. A face-down top shows only its title to anyone but the
     * acting owner. Any acting player, role 0, gets damage, heal and condition controls on any
     * face-up slot, including the opponent's. Only the owner gets moves, devolve, attached
     * handling and removal entries.
     */
    private TableMenu slotMenu(TableStatePayload st, int side, int index) {
        TableStatePayload.Slot slot = st.side(side).slot(index);
        if (slot == null || slot.isEmpty()) return null;
        TableStatePayload.CardInfo top = st.card(slot.top());
        boolean player = canAct(st);
        boolean mine = player && side == 0;
        TableMenu m = new TableMenu();
        if (top == null) {
            m.title(t("face_down"), TableArt.MUTED);
            if (!mine) return m;
        } else {
            m.title(class_2561.method_43470(top.view().name()), TableArt.GOLD);
            m.entry(t("menu.view"), TableArt.icon("look"), () -> view(top));
        }

        if (player && top != null) {
            m.separator();
            List<TableMenu.Cell> damage = new ArrayList<>();
            for (int amount : DAMAGE_STEPS) {
                damage.add(new TableMenu.Cell(class_2561.method_43470("+" + amount), null, false, null,
                        () -> TableClient.send(TableActionPayload.Action.DAMAGE, side, index, amount)));
            }
            m.cells(t("menu.damage"), damage);
            List<TableMenu.Cell> heal = new ArrayList<>();
            // The heal row stops at the first step above the current damage. Example damage 30:
            // -10, -20 and -30 are offered, 50 ends the loop, and heal-all is added. With no
            // damage the row is empty.
            for (int amount : HEAL_STEPS) {
                if (amount > slot.damage()) break;
                heal.add(new TableMenu.Cell(class_2561.method_43470("-" + amount), null, false, null,
                        () -> TableClient.send(TableActionPayload.Action.DAMAGE, side, index, -amount)));
            }
            if (slot.damage() > 0) heal.add(new TableMenu.Cell(t("menu.heal_all"), null, false, null,
                    () -> TableClient.send(TableActionPayload.Action.CLEAR_DAMAGE, side, index)));
            m.cells(t("menu.heal"), heal);
            List<TableMenu.Cell> conditions = new ArrayList<>();
            // Each condition cell shows its icon, marked when the slot already has it, and sends
            // CONDITION with its index.
            for (int i = 0; i < TableArt.CONDITIONS.length; i++) {
                final int which = i;
                conditions.add(new TableMenu.Cell(class_2561.method_43473(), TableArt.CONDITIONS[i],
                        slot.has(i), t("condition." + TableArt.CONDITION_KEYS[i]),
                        () -> TableClient.send(TableActionPayload.Action.CONDITION, side, index, which)));
            }
            m.cells(t("menu.conditions"), conditions);
            if (slot.conditions() != 0) m.entry(t("menu.clear_conditions"), null,
                    () -> TableClient.send(TableActionPayload.Action.CLEAR_CONDITIONS, side, index));
        }

        if (mine) {
            m.separator();
            boolean anyBench = st.bottom().bench().stream().anyMatch(b -> !b.isEmpty());
            // Retreat needs at least one non-empty bench slot and picks on side 0 only. Picking
            // the active slot itself (index -1) sends nothing.
            if (index < 0) {
                if (anyBench) m.entry(t("menu.retreat"), TableArt.icon("shuffle"),
                        () -> pick = new Pick(t("pick.swap"), 0, (toSide, toIndex) -> {
                            if (toIndex >= 0) TableClient.send(TableActionPayload.Action.SWAP, toIndex);
                        }));
            } else {
                m.entry(t("menu.promote"), TableArt.icon("ready"),
                        () -> TableClient.send(TableActionPayload.Action.SWAP, index));
                // Moving a bench card picks another own slot. Picking its own slot sends nothing,
                // but picking the active slot passes -1 as the target.
                m.entry(t("menu.move_bench"), null,
                        () -> pick = new Pick(t("pick.bench"), 0, (toSide, toIndex) -> {
                            if (toIndex != index) TableClient.send(TableActionPayload.Action.MOVE_BENCH, index, toIndex);
                        }));
            }
            if (slot.stack().size() > 1) {
                m.entry(t("menu.devolve"), null, () -> TableClient.send(TableActionPayload.Action.DEVOLVE, index));
            }
            // One row per attached card with send-to-hand, discard and move cells. which is fixed
            // per row, so each lambda sends the position the card had when the menu was built.
            // Move opens a pick on either side, and MOVE_ATTACHED carries the chosen side and
            // index.
            List<Integer> attached = slot.attached();
            if (!attached.isEmpty()) {
                m.separator();
                m.title(t("menu.attached"), TableArt.MUTED);
                for (int k = 0; k < attached.size(); k++) {
                    final int which = k;
                    TableStatePayload.CardInfo card = st.card(attached.get(k));
                    String name = card == null ? "?" : this.field_22793.method_27523(card.view().name(), 80);
                    List<TableMenu.Cell> cells = new ArrayList<>();
                    cells.add(new TableMenu.Cell(t("menu.to_hand_short"), null, false, t("menu.to_hand"),
                            () -> TableClient.send(TableActionPayload.Action.DETACH, index, which, TableActionPayload.Zone.HAND.ordinal())));
                    cells.add(new TableMenu.Cell(t("menu.discard_short"), null, false, t("menu.discard"),
                            () -> TableClient.send(TableActionPayload.Action.DETACH, index, which, TableActionPayload.Zone.DISCARD.ordinal())));
                    cells.add(new TableMenu.Cell(t("menu.move_short"), null, false, t("menu.move"),
                            () -> pick = new Pick(t("pick.attach", "card", card == null ? "?" : card.view().name()), -1,
                                    (toSide, toIndex) -> TableClient.send(TableActionPayload.Action.MOVE_ATTACHED, index, which, toSide, toIndex))));
                    m.cells(class_2561.method_43470(name), cells);
                }
            }
            m.separator();
            m.entry(t("menu.pick_up"), TableArt.icon("hand"),
                    () -> TableClient.send(TableActionPayload.Action.PICK_UP, index));
            m.entry(t("menu.shuffle_in"), TableArt.icon("shuffle"),
                    () -> TableClient.send(TableActionPayload.Action.SHUFFLE_SLOT_IN, index));
            m.entry(t("menu.knockout"), TableArt.icon("concede"), TableArt.RED,
                    () -> TableClient.send(TableActionPayload.Action.KNOCK_OUT, index));
        }
        return m;
    }

    /**
     * View is always offered, even to non-players. STADIUM cards get PLAY_STADIUM, and other cards
     * passing playsOnTable get PLAY_TRAINER. BASIC cards go to the first free slot freeSlot
     * finds: the active slot first, then the lowest empty bench slot.
     */
    private TableMenu handMenu(TableStatePayload st, int index) {
        if (index >= st.bottom().hand().size()) return null;
        TableStatePayload.CardInfo card = st.card(st.bottom().hand().get(index));
        if (card == null) return null;
        TableMenu m = new TableMenu()
                .title(class_2561.method_43470(card.view().name()), TableArt.GOLD)
                .entry(t("menu.view"), TableArt.icon("look"), () -> view(card));
        if (!canAct(st)) return m;
        m.separator();
        if (card.is(TableStatePayload.STADIUM)) {
            m.entry(t("menu.play"), TableArt.icon("ready"),
                    () -> TableClient.send(TableActionPayload.Action.PLAY_STADIUM, index));
        } else if (playsOnTable(card)) {
            m.entry(t("menu.play"), TableArt.icon("ready"),
                    () -> TableClient.send(TableActionPayload.Action.PLAY_TRAINER, index));
        }
        int free = freeSlot(st);
        if (card.is(TableStatePayload.BASIC) && free != Integer.MIN_VALUE) {
            m.entry(t(free < 0 ? "menu.to_active" : "menu.to_bench"), null,
                    () -> TableClient.send(TableActionPayload.Action.BENCH, TableActionPayload.Zone.HAND.ordinal(), index, free));
        }
        m.entry(t("menu.reveal"), TableArt.icon("look"),
                () -> TableClient.send(TableActionPayload.Action.REVEAL, index));
        m.entry(t("menu.discard"), null,
                () -> TableClient.send(TableActionPayload.Action.MOVE, TableActionPayload.Zone.HAND.ordinal(), index, TableActionPayload.Zone.DISCARD.ordinal()));
        m.entry(t("menu.to_deck_top"), null,
                () -> TableClient.send(TableActionPayload.Action.MOVE, TableActionPayload.Zone.HAND.ordinal(), index, TableActionPayload.Zone.DECK.ordinal()));
        m.entry(t("menu.to_deck_bottom"), null,
                () -> TableClient.send(TableActionPayload.Action.MOVE, TableActionPayload.Zone.HAND.ordinal(), index, TableActionPayload.Zone.DECK_BOTTOM.ordinal()));
        m.entry(t("menu.shuffle_in"), TableArt.icon("shuffle"),
                () -> TableClient.send(TableActionPayload.Action.SHUFFLE_IN, TableActionPayload.Zone.HAND.ordinal(), index));
        m.entry(t("menu.to_lost"), null, TableArt.PURPLE,
                () -> TableClient.send(TableActionPayload.Action.MOVE, TableActionPayload.Zone.HAND.ordinal(), index, TableActionPayload.Zone.LOST.ordinal()));
        return m;
    }

    /**
     * Opened only for the acting owner's own deck. The draw and look rows send the chosen count;
     * mill always sends 1.
     */
    private TableMenu deckMenu(TableStatePayload st) {
        TableMenu m = new TableMenu().title(t("deck_count", "count", st.bottom().deck()), TableArt.GOLD);
        List<TableMenu.Cell> draw = new ArrayList<>();
        for (int n : DRAW_STEPS) {
            draw.add(new TableMenu.Cell(class_2561.method_43470(String.valueOf(n)), null, false, null,
                    () -> TableClient.send(TableActionPayload.Action.DRAW, n)));
        }
        m.cells(t("menu.draw"), draw);
        List<TableMenu.Cell> look = new ArrayList<>();
        for (int n : LOOK_STEPS) {
            look.add(new TableMenu.Cell(class_2561.method_43470(String.valueOf(n)), null, false, null,
                    () -> TableClient.send(TableActionPayload.Action.LOOK_TOP, n)));
        }
        m.cells(t("menu.look"), look);
        m.separator();
        m.entry(t("btn.search"), TableArt.icon("search"), () -> TableClient.send(TableActionPayload.Action.SEARCH_DECK));
        m.entry(t("btn.shuffle"), TableArt.icon("shuffle"), () -> TableClient.send(TableActionPayload.Action.SHUFFLE));
        m.entry(t("menu.mill"), null, () -> TableClient.send(TableActionPayload.Action.MILL, 1));
        m.separator();
        m.entry(t("menu.hand_to_deck"), null, () -> TableClient.send(TableActionPayload.Action.HAND_TO_DECK));
        m.entry(t("menu.discard_hand"), null, TableArt.RED, () -> TableClient.send(TableActionPayload.Action.DISCARD_HAND));
        return m;
    }

    /**
     * Called from a grid button rather than from a press on the board, so it reads the cursor
     * directly and converts it to virtual units. The menu is offset up and left so it opens over
     * the panel area being clicked.
     */
    private void openLookMenu() {
        TableStatePayload st = state();
        if (st == null) return;
        List<TableMenu.Cell> look = new ArrayList<>();
        for (int n : LOOK_STEPS) {
            look.add(new TableMenu.Cell(class_2561.method_43470(String.valueOf(n)), null, false, null,
                    () -> TableClient.send(TableActionPayload.Action.LOOK_TOP, n)));
        }
        TableMenu m = new TableMenu().title(t("btn.look"), TableArt.GOLD).cells(t("menu.look"), look);
        double mx = this.field_22787.field_1729.method_1603() * field_22789 / this.field_22787.method_22683().method_4480();
        double my = this.field_22787.field_1729.method_1604() * field_22790 / this.field_22787.method_22683().method_4507();
        menu = m.place(this.field_22793, (int) mx - 60, (int) my - 50, field_22789, field_22790);
    }

    /**
     * Null when no stadium is out. Any acting player may discard it, whichever side played it.
     */
    private TableMenu stadiumMenu(TableStatePayload st) {
        TableStatePayload.CardInfo stadium = st.card(st.stadium());
        if (stadium == null) return null;
        TableMenu m = new TableMenu()
                .title(class_2561.method_43470(stadium.view().name()), TableArt.GOLD)
                .entry(t("menu.view"), TableArt.icon("look"), () -> view(stadium));
        if (canAct(st)) m.entry(t("menu.discard_stadium"), null,
                () -> TableClient.send(TableActionPayload.Action.DISCARD_STADIUM));
        return m;
    }

    /**
     * Only the acting owner's peek and discard lists get move entries, with the source zone taken
     * from the list kind. The bench entry needs a POKEMON card and a free slot, and sends the modifier
     * state as read when that entry is chosen.
     */
    private void openListMenu(TableStatePayload st, int index, int mx, int my) {
        List<Integer> cards = listCards(st);
        if (index >= cards.size()) return;
        TableStatePayload.CardInfo card = st.card(cards.get(index));
        if (card == null) return;
        TableMenu m = new TableMenu()
                .title(class_2561.method_43470(card.view().name()), TableArt.GOLD)
                .entry(t("menu.view"), TableArt.icon("look"), () -> view(card));
        boolean own = list.side() == 0 && canAct(st);
        if (own && (list.kind() == ListKind.PEEK || list.kind() == ListKind.DISCARD)) {
            TableActionPayload.Zone zone = switch (list.kind()) {
                case PEEK -> TableActionPayload.Zone.DECK;
                case DISCARD -> TableActionPayload.Zone.DISCARD;
                default -> TableActionPayload.Zone.LOST;
            };
            m.separator();
            m.entry(t("menu.to_hand"), TableArt.icon("hand"),
                    () -> TableClient.send(TableActionPayload.Action.MOVE, zone.ordinal(), index, TableActionPayload.Zone.HAND.ordinal()));
            int free = freeSlot(st);
            if (card.is(TableStatePayload.POKEMON) && free != Integer.MIN_VALUE
                    && zone != TableActionPayload.Zone.LOST) {
                m.entry(t(free < 0 ? "menu.to_active" : "menu.to_bench"), null,
                        () -> TableClient.send(TableActionPayload.Action.BENCH, method_25442(), zone.ordinal(), index, free));
            }
            if (zone == TableActionPayload.Zone.DECK) {
                m.entry(t("menu.discard"), null,
                        () -> TableClient.send(TableActionPayload.Action.MOVE, zone.ordinal(), index, TableActionPayload.Zone.DISCARD.ordinal()));
                m.entry(t("menu.to_deck_bottom"), null,
                        () -> TableClient.send(TableActionPayload.Action.MOVE, zone.ordinal(), index, TableActionPayload.Zone.DECK_BOTTOM.ordinal()));
            } else if (zone == TableActionPayload.Zone.DISCARD) {
                m.entry(t("menu.to_deck_top"), null,
                        () -> TableClient.send(TableActionPayload.Action.MOVE, zone.ordinal(), index, TableActionPayload.Zone.DECK.ordinal()));
                m.entry(t("menu.shuffle_in"), TableArt.icon("shuffle"),
                        () -> TableClient.send(TableActionPayload.Action.SHUFFLE_IN, zone.ordinal(), index));
            }
            if (zone != TableActionPayload.Zone.LOST) m.entry(t("menu.to_lost"), null, TableArt.PURPLE,
                    () -> TableClient.send(TableActionPayload.Action.MOVE, zone.ordinal(), index, TableActionPayload.Zone.LOST.ordinal()));
        }
        this.menu = m.place(this.field_22793, mx + 2, my + 2, field_22789, field_22790);
    }

    // ---- readers over the payload

    private static int freeSlot(TableStatePayload st) {
        TableStatePayload.Side me = st.bottom();
        if (me.active().isEmpty()) return -1;
        for (int i = 0; i < me.bench().size(); i++) {
            if (me.bench().get(i).isEmpty()) return i;
        }
        return Integer.MIN_VALUE;
    }
}
