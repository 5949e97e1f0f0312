/*
 * Runs a booster-pack opening on screen in four stages, sealed, tearing, reveal and summary, kept
 * in a single stage field and stamped with the millisecond clock. Mouse presses and drags near the
 * cut line, or Space and Enter, grow a torn span of that line; reaching the end switches to the
 * tearing animation. The tick handler then moves to reveal or straight to the summary. The render
 * pass dispatches on the stage each frame. The count of cards seen only ever rises and goes to the
 * server through reportRevealed, and closing the screen reports the whole pack.
 */
package es.selritec.cobbletcg.client.screen;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import es.selritec.cobbletcg.client.ClientTexts;
import es.selritec.cobbletcg.client.CobbleTCGClient;
import es.selritec.cobbletcg.client.image.ImageCache;
import es.selritec.cobbletcg.client.render.CardRenderer;
import es.selritec.cobbletcg.client.render.UiSounds;
import es.selritec.cobbletcg.protocol.CardView;
import es.selritec.cobbletcg.protocol.OpenPackPayload;
import es.selritec.cobbletcg.protocol.PackRevealPayload;
import es.selritec.cobbletcg.protocol.TcgEra;
import es.selritec.cobbletcg.protocol.TcgTier;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_757;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

/**
 * The booster-pack opening flow:
 * <ol>
 *   <li>{@link Stage#SEALED} - the sealed wrapper rests on the screen. Swipe along its
 *       cut line, or click, to tear it open.</li>
 *   <li>{@link Stage#TEARING} - the opening strip flies off, the body drops away and
 *       the first card rises out face down.</li>
 *   <li>{@link Stage#REVEAL} - cards are flipped one by one with clicks, the rest wait
 *       as a face-down stack.</li>
 *   <li>{@link Stage#SUMMARY} - the whole pack in a grid; click a card to inspect it.</li>
 * </ol>
 * The number of seen cards is reported to the server as the cards are revealed.
 */
public class PackOpeningScreen extends class_437 {

    /**
     * The stages only move forward: SEALED to TEARING in tearOpen, TEARING to REVEAL or SUMMARY in
     * the tick handler, and REVEAL to SUMMARY in toSummary; nothing returns to an earlier stage.
     */
    private enum Stage { SEALED, TEARING, REVEAL, SUMMARY }

    /**
     * Durations in milliseconds, compared with differences of the clock read through
     * class_156.method_658.
     */
    private static final long TEAR_MS = 750;
    private static final long FLIP_MS = 380;
    private static final long LEAVE_MS = 220;
    /** The first this many cards also get their HD image prefetched. */
    private static final int PREFETCH_HD = 24;

    /**
     * Cards are held in payload order; index 0 also provides the finish for every face-down back
     * drawn here.
     */
    private final OpenPackPayload pack;
    private final List<CardView> cards;
    private final TcgEra era;
    /**
     * Time zero for every looping effect (bob, hint pulse, sweeping light, sheen) and for the
     * ticks value handed to the renderers.
     */
    private final long openedAt = class_156.method_658();

    /**
     * stageAt is reset on each stage change, so the tearing and summary intro timers count from
     * the switch.
     */
    private Stage stage = Stage.SEALED;
    private long stageAt = openedAt;
    /**
     * Index of the card being revealed; it equals cards.size() once all are dealt.
     */
    private int current;
    /**
     * Clock value when the current card's flip began, or -1 while it is still face down and no
     * flip has started.
     */
    private long flipAt = -1;
    /**
     * Index of the card sliding off after being dealt, or -1 when none is animating; leaveAt is
     * when it left.
     */
    private int leaving = -1;
    private long leaveAt;
    /**
     * Pixels scrolled in the summary grid; the mouse wheel changes it freely and renderSummary
     * clamps it to 0..maxScroll each frame.
     */
    private float summaryScroll;
    private int hovered = -1;
    private class_4185 skipButton;
    private class_4185 doneButton;

    // the swipe/tear drag: the span of the cut line the cursor has dragged over
    // (normalized 0..1)
    private boolean swiping;
    /** A click-started tear that runs along the cut line by itself. */
    private boolean autoSwipe;
    /**
     * -1 means no span exists; otherwise swipeFrom <= swipeTo in 0..1 along the cut line, and
     * swipeStart is where the current press began.
     */
    private float swipeFrom = -1, swipeTo = -1, swipeStart = -1;
    /**
     * +1 means the span grows and the strip flies off to the right, -1 to the left; drawPack reads
     * it for the strip's pivot and tilt.
     */
    private float swipeDir = 1f;
    /**
     * Once set, the direction stays until the span heals away completely, so an auto tear started
     * by a key keeps a direction already chosen by dragging.
     */
    private boolean swipeDirLocked;
    /** The frozen swipe span the frame the tear animation starts. */
    private float tearPeel;
    /** Quantized tear level - drives the rip sounds. */
    private int tearStep;
    /**
     * Time of the previous sealed-stage frame, used to turn the wall clock into a per-frame step
     * for the swipe and spark motion.
     */
    private long lastFrame = class_156.method_658();
    /** Rip sparks: {x, y, vx, vy, birth, kind} - kind above 0.5 = white, else the era accent. */
    private final List<float[]> sparks = new ArrayList<>();

    // the cut line as laid out during the last sealed frame
    private float lineY;
    private float lineLeft;
    private float lineRight;
    /**
     * lineLeft and lineRight bound the cut line in screen x, and lineTolerance is the half height
     * of the band in which a press counts as hitting it; the mouse handlers rely on the values
     * from the last sealed frame.
     */
    private float lineTolerance;

    /** The highest count already reported to the server. */
    private int reported;
    /**
     * Makes sure the reveal sound and report happen once per card; advance clears it when it
     * deals a card.
     */
    private boolean revealedSoundPlayed;

    /**
     * The title comes from the set name. Image loading starts here so that textures are more
     * likely ready by the time each stage draws them: the logo, a thumbnail for every card, and an
     * HD image for the first PREFETCH_HD cards only.
     */
    public PackOpeningScreen(OpenPackPayload pack) {
        super(ClientTexts.get("pack.title", "set", pack.setName()));
        this.pack = pack;
        this.cards = pack.cards();
        this.era = TcgEra.byOrdinal(pack.era());

        ImageCache cache = ImageCache.get();
        cache.prefetch(pack.logo(), ImageCache.Kind.LOGO);
        for (int i = 0; i < cards.size(); i++) {
            CardView card = cards.get(i);
            cache.prefetch(card.image(), ImageCache.Kind.THUMB);
            // With 30 cards, indices 0 to 23 get HD prefetches and 24 to 29 get thumbnails only.
            if (i < PREFETCH_HD) cache.prefetch(card.imageHd(), ImageCache.Kind.HD);
        }
    }

    /**
     * Builds Skip at the bottom right, which jumps to the summary, and Done at the bottom centre,
     * which closes the screen; then shows whichever of the two fits the current stage.
     */
    @Override
    protected void method_25426() {
        this.skipButton = method_37063(class_4185.method_46430(ClientTexts.get("pack.skip"),
                        b -> toSummary())
                .method_46434(this.field_22789 - 94, this.field_22790 - 28, 84, 20).method_46431());
        this.doneButton = method_37063(class_4185.method_46430(ClientTexts.get("pack.done"),
                        b -> method_25419())
                .method_46434(this.field_22789 / 2 - 50, this.field_22790 - 28, 100, 20).method_46431());
        updateButtons();
    }

    private void updateButtons() {
        // The buttons don't exist until the init above has run; toSummary can run before then, and
        // init calls this again, so the stage still ends up applied.
        if (skipButton == null) return;
        skipButton.field_22764 = stage != Stage.SUMMARY;
        doneButton.field_22764 = stage == Stage.SUMMARY;
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    // ---------------------------------------------------------------- flow

    /** Starts the tear animation; only from the sealed stage. */
    private void tearOpen() {
        if (stage != Stage.SEALED) return;
        // Freezes how far the strip was peeled at this moment; while tearing, drawPack uses this
        // fixed value instead of the live span.
        tearPeel = swipeProgress();
        swiping = false;
        autoSwipe = false;
        stage = Stage.TEARING;
        stageAt = class_156.method_658();
        UiSounds.tear();
    }

    /** The torn span of the cut line as a 0..1 progress. */
    private float swipeProgress() {
        // Width of the torn span. With from 0.2 and to 0.9 this gives 0.7; with no span (-1) it
        // gives 0.
        return swipeFrom < 0 ? 0f : class_3532.method_15363(swipeTo - swipeFrom, 0f, 1f);
    }

    /** Reports that cards up to {@code revealed} (a count) have been seen to the server. */
    private void reportRevealed(int revealed) {
        // Clamps the count to the pack size and sends only increases, so repeated calls with the
        // same or a lower count send nothing. For example, a reveal of card 3 after 1 and 2 sends
        // 3, and a later close sends the full size once.
        revealed = Math.min(revealed, cards.size());
        if (revealed <= reported) return;
        reported = revealed;
        // The sent value is remembered even when the payload can't be sent, so that count is never
        // retried.
        if (CobbleTCGClient.canSend(PackRevealPayload.TYPE)) {
            CobbleTCGClient.send(new PackRevealPayload(pack.token(), revealed));
        }
    }

    /**
     * Runs when the screen is taken down; in the summary stage the full count was already sent by
     * toSummary, so this call sends nothing more.
     */
    @Override
    public void method_25432() {
        // closing early reports the whole pack as seen
        reportRevealed(cards.size());
        super.method_25432();
    }

    @Override
    public void method_25393() {
        // Stage timing is handled here from the clock rather than in render.
        long now = class_156.method_658();
        if (stage == Stage.TEARING && now - stageAt >= TEAR_MS) {
            // Reveal-one-by-one is a client config choice; an empty pack skips straight to the
            // summary, which keeps renderReveal from indexing a missing card.
            if (CobbleTCGClient.config().isRevealOneByOne() && !cards.isEmpty()) {
                stage = Stage.REVEAL;
                stageAt = now;
            } else {
                toSummary();
            }
        }
        // Fires once, when the flip of the current card has run its full FLIP_MS, and reports
        // current + 1 cards as seen. For example, finishing the flip of index 0 reports 1.
        if (stage == Stage.REVEAL && flipAt >= 0 && now - flipAt >= FLIP_MS && !revealedSoundPlayed) {
            revealedSoundPlayed = true;
            UiSounds.reveal(cards.get(current).tierEnum());
            reportRevealed(current + 1);
        }
    }

    // ---------------------------------------------------------------- input

    /** Click / key advance: starts the automatic tear while sealed, flips or deals the
     * current card while revealing. */
    private void advance() {
        long now = class_156.method_658();
        switch (stage) {
            case SEALED -> {
                // click = the tear runs along the whole cut line by itself
                if (autoSwipe) return;
                autoSwipe = true;
                // A key press with no dragged direction always tears rightwards.
                if (!swipeDirLocked) swipeDir = 1f;
                // With no span yet, the auto tear begins at the edge it grows away from: 0 for
                // rightwards, 1 for leftwards. An existing, still healing span is continued from
                // its current extent.
                if (swipeFrom < 0) {
                    swipeFrom = swipeDir > 0 ? 0f : 1f;
                    swipeTo = swipeFrom;
                }
            }
            case REVEAL -> {
                // Each card takes two presses: the first starts the flip. Presses during the flip
                // do nothing, and the next press after FLIP_MS deals the card out.
                if (flipAt < 0) {
                    flipAt = now;
                    UiSounds.flip();
                } else if (now - flipAt >= FLIP_MS) {
                    // A card flipped since the last tick gets its reveal sound and report first.
                    method_25393();
                    // The dealt card is handed to the leaving animation while current moves to the
                    // next one; flipAt and the reveal flag are reset so the new card starts face
                    // down and is reported once its own flip has run.
                    leaving = current;
                    leaveAt = now;
                    current++;
                    flipAt = -1;
                    revealedSoundPlayed = false;
                    // Dealing the last card moves to the summary, which also reports the whole
                    // pack.
                    if (current >= cards.size()) toSummary();
                }
            }
            default -> { }
        }
    }

    /**
     * Reachable from every stage, through the Skip button, the S key, the end of the reveal, or
     * tearing with reveal-one-by-one off.
     */
    private void toSummary() {
        stage = Stage.SUMMARY;
        stageAt = class_156.method_658();
        updateButtons();
        reportRevealed(cards.size());
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partial) {
        // a vertical gradient from the darkened era color to near black
        int top = 0xE0000000 | darken(era.primary, 0.35f);
        // The top colour is the era primary at 35% brightness with alpha 0xE0; for example a
        // primary of 0x80C0FF becomes 0xE02C4359.
        g.method_25296(0, 0, this.field_22789, this.field_22790, top, 0xF0080A12);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partial) {
        super.method_25394(g, mouseX, mouseY, partial);

        long now = class_156.method_658();
        // A tick count at 20 per second (50 ms each), passed to the card, foil and ray renderers
        // as their animation time.
        float ticks = (now - openedAt) / 50f;

        switch (stage) {
            case SEALED -> renderSealed(g, now, 0f);
            case TEARING -> renderTearing(g, now);
            case REVEAL -> renderReveal(g, mouseX, mouseY, now, ticks);
            case SUMMARY -> renderSummary(g, mouseX, mouseY, now, ticks);
        }

        // the title is drawn last, above every layer
        g.method_51448().method_22903();
        g.method_51448().method_46416(0, 0, 300);
        g.method_27534(this.field_22793, class_2561.method_43470(pack.setName()).method_54663(era.accent),
                this.field_22789 / 2, 10, -1);
        g.method_51448().method_22909();
    }

    // ---------------------------------------------------------------- sealed pack

    private void renderSealed(class_332 g, long now, float tear) {
        // The pack takes 72% of the screen height, unless a 0.62 width to height ratio would then
        // exceed 90% of the width. On a 480x270 screen this gives packH 194.4 and packW about
        // 120.5.
        float packH = Math.min(this.field_22790 * 0.72f, this.field_22789 * 0.90f / 0.62f);
        float packW = packH * 0.62f;
        boolean resting = stage == Stage.SEALED;

        // A 4-pixel sine bob while idle; it stops during a drag because lineY is derived from cy,
        // and a moving line would slip under the cursor.
        float bob = resting && !swiping ? class_3532.method_15374((now - openedAt) / 400f) * 4f : 0f;
        float cx = this.field_22789 / 2f;
        float cy = this.field_22790 / 2f + bob;

        // dt is capped at 0.1 s, so a stalled frame can't jump the span or the sparks far ahead.
        float dt = Math.min(0.1f, (now - lastFrame) / 1000f);
        lastFrame = now;
        if (resting) {
            updateSwipe(dt);
            // the cut line sits near the wrapper's seam
            lineY = cy - packH / 2f + packH * 0.13f - 1f;
            lineLeft = cx - packW / 2f;
            lineRight = cx + packW / 2f;
            // 0.13 of the pack height matches the strip's 26 of 200 texture rows, so the line sits
            // at the seam between strip and body. The tolerance is at least 10 pixels (13.6 for a
            // 194.4-high pack).
            lineTolerance = Math.max(10f, packH * 0.07f);
        }
        // While sealed the strip follows the live span; in the tearing stage it uses the frozen
        // tearPeel.
        float peel = resting ? swipeProgress() : tearPeel;

        // the wrapper, peeled by the current swipe
        drawPack(g, cx, cy, packW, packH, now, tear, peel);

        if (resting) {
            drawCut(g, now);
            class_2561 hint = ClientTexts.get("pack.swipe_to_open");
            // The hint alpha pulses between 65 and 255.
            int a = (int) (160f + 95f * class_3532.method_15374((now - openedAt) / 300f));
            g.method_51448().method_22903();
            g.method_51448().method_46416(0, 0, 300);
            g.method_27534(this.field_22793, hint, this.field_22789 / 2,
                    (int) (cy + packH / 2f + 10),
                    (a << 24) | 0xF0F3F8);
            g.method_51448().method_22909();
        }
    }

    /** Drives the autonomous tear animation (click): the auto-swipe walks across the
     * whole line and tears on arrival; once a manual swipe stops, the tear heals back. */
    private void updateSwipe(float dt) {
        if (autoSwipe) {
            // grow the span toward the swipe side; tear once its moving end reaches the line end
            if (swipeDir > 0) {
                // The auto tear grows by 2.6 line widths per second, so a full line from one edge
                // takes about 0.38 s, with a spark burst at the moving front every frame.
                swipeTo = Math.min(1f, swipeTo + dt * 2.6f);
                spark(lineLeft + swipeTo * (lineRight - lineLeft), lineY);
            } else {
                swipeFrom = Math.max(0f, swipeFrom - dt * 2.6f);
                spark(lineLeft + swipeFrom * (lineRight - lineLeft), lineY);
            }
            tearSound();
            // The auto tear opens the pack when its moving end reaches the end of the line, also
            // when it continues a span that began part way along it.
            if (swipeDir > 0 ? swipeTo >= 1f : swipeFrom <= 0f) tearOpen();
        } else if (!swiping && swipeFrom >= 0) {
            // After a drag ends, both ends close in on the midpoint at 1.5 per second each. A span
            // from 0.2 to 0.6 closes at 0.4 in about 0.13 s.
            float mid = (swipeFrom + swipeTo) / 2f;
            float heal = dt * 1.5f;
            swipeFrom = Math.min(mid, swipeFrom + heal);
            swipeTo = Math.max(mid, swipeTo - heal);
            // A fully healed span is reset to the no-span state, which also unlocks the direction
            // and resets the rip-sound level so the next swipe starts fresh.
            if (swipeTo - swipeFrom <= 0.001f) {
                swipeFrom = swipeTo = -1;
                swipeStart = -1;
                swipeDirLocked = false;
                tearStep = 0;
            }
        }
        long now = class_156.method_658();
        // Sparks live 600 ms. Each frame they move by their velocity, and their vertical speed
        // gains 180 per second squared, so they arc back down.
        sparks.removeIf(s -> now - (long) s[4] > 600);
        for (float[] s : sparks) {
            s[0] += s[2] * dt;
            s[1] += s[3] * dt;
            s[3] += 180f * dt;
        }
    }

    /** The cut line along the top: a sweeping light at rest, the torn span with its
     * glow while swiping, and the rip sparks. */
    private void drawCut(class_332 g, long now) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(0, 0, 250);
        // The accent colour without alpha, to be combined with the alpha of each fill.
        int accent = era.accent & 0xFFFFFF;
        if (swipeProgress() > 0) {
            // the torn span with a soft glow on both sides
            float x1 = lineLeft + swipeFrom * (lineRight - lineLeft);
            float x2 = lineLeft + swipeTo * (lineRight - lineLeft);
            // Two gradient bands fade from transparent to 0x90 toward the line from above and
            // below, and a 2-pixel white core is drawn over them.
            fillF(g, x1, lineY - 4, x2, lineY, 0x00000000 | accent, 0x90000000 | accent);
            fillF(g, x1, lineY, x2, lineY + 4, 0x90000000 | accent, 0x00000000 | accent);
            fillF(g, x1, lineY - 1, x2, lineY + 1, 0xFFFFFFFF, 0xFFFFFFFF);
        } else if (!swiping) {
            // the sweeping light - sweeps the line every 1.8s while idle
            float t = ((now - openedAt) % 1800) / 1800f;
            if (t < 0.75f) {
                float head = t / 0.75f;
                float x = lineLeft + head * (lineRight - lineLeft);
                float trail = Math.max(lineLeft, x - (lineRight - lineLeft) * 0.25f);
                // The light's head crosses the line in the first 75% of each 1.8 s cycle, with a
                // 25%-of-line trail. Its alpha follows sin(head·π), peaking at 180 mid-line and
                // fading at both ends; the rest of the cycle is dark.
                int a = (int) (180 * class_3532.method_15374(head * (float) Math.PI));
                fillF(g, trail, lineY - 1, x, lineY + 1, (a / 4) << 24 | 0xFFFFFF, (a << 24) | 0xFFFFFF);
                fillF(g, x - 2, lineY - 2, x + 2, lineY + 2, (a << 24) | 0xFFFFFF, (a << 24) | 0xFFFFFF);
            }
        }
        // the rip sparks - accent-colored and white fragments flung off the tear front
        for (float[] s : sparks) {
            // Life runs from 1 at birth to 0 at 600 ms; alpha and size shrink with it, so the
            // radius goes from 2.5 to 1 pixels.
            float life = 1f - (now - (long) s[4]) / 600f;
            int a = (int) (255 * class_3532.method_15363(life, 0f, 1f));
            int c = (a << 24) | (s[5] > 0.5f ? 0xFFFFFF : accent);
            float r = 1f + life * 1.5f;
            fillF(g, s[0] - r, s[1] - r, s[0] + r, s[1] + r, c, c);
        }
        g.method_51448().method_22909();
    }

    /** Throws a burst of rip sparks where the swipe just grew. */
    private void spark(float x, float y) {
        // Each call adds two sparks, so the list tops out at 122.
        if (sparks.size() > 120) return;
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        for (int i = 0; i < 2; i++) {
            // Layout is {x, y, vx, vy, birth, kind}: vx within ±40, vy between -110 and -20
            // (always upwards at first), and kind uniform in 0..1, so about half the sparks are
            // white.
            sparks.add(new float[] {x, y, (rnd.nextFloat() - 0.5f) * 80f,
                    -rnd.nextFloat() * 90f - 20f, class_156.method_658(), rnd.nextFloat()});
        }
    }

    /** Plays a rip sound each time the progress passes another seventh of the line. */
    private void tearSound() {
        // Progress 0.3 gives step 2; a sound plays only when a higher step is reached, so up to
        // seven per swipe. Shrinking or healing plays nothing.
        int step = (int) (swipeProgress() * 7f);
        if (step > tearStep) {
            tearStep = step;
            UiSounds.tearStep(swipeProgress());
        }
    }

    private void renderTearing(class_332 g, long now) {
        // t is the 0..1 progress through TEAR_MS.
        float t = class_3532.method_15363((now - stageAt) / (float) TEAR_MS, 0f, 1f);
        // the first card rises out of the pack face down as it splits - the real reveal
        // still waits for the flip
        if (t > 0.35f && !cards.isEmpty()) {
            // After 35% of the tear the first card eases in over the remaining 65%. It rises from
            // 15% of the screen height below centre and fades in, always face down, since no front
            // texture is passed.
            float peek = easeOut((t - 0.35f) / 0.65f);
            CardRenderer.Pose pose = new CardRenderer.Pose()
                    .set(this.field_22789 / 2f, this.field_22790 / 2f + (1f - peek) * this.field_22790 * 0.15f,
                            revealHeight());
            // A flip of -1 is the back; renderReveal animates the same value from -1 to 1.
            pose.flip = -1f;
            pose.alpha = peek;
            pose.z = 10;
            CardRenderer.draw(g, pose, null, TcgTier.COMMON, cards.get(0).finishEnum(),
                    0.5f, 0.5f, false, 0f);
        }
        // The pack is drawn after the card, with tear t driving the body drop and the strip
        // fly-off.
        renderSealed(g, now, t);
    }

    // ---------------------------------------------------------------- reveal

    private void renderReveal(class_332 g, int mouseX, int mouseY, long now, float ticks) {
        float h = revealHeight();
        float w = h * CardRenderer.ASPECT;
        float cx = this.field_22789 / 2f;
        float cy = this.field_22790 / 2f - 6;

        // the face-down stack still to come
        int undealt = cards.size() - current - 1;
        // Up to three backs, drawn from the farthest (i = 3) to the nearest, each offset 3 pixels
        // down and right with a lower z, so the stack looks thicker while cards remain; the card
        // at current is not counted.
        for (int i = Math.min(3, undealt); i >= 1; i--) {
            CardRenderer.Pose pose = new CardRenderer.Pose()
                    .set(cx + i * 3f, cy + i * 3f, h);
            pose.flip = -1f;
            pose.z = 10 - i;
            CardRenderer.draw(g, pose, null, TcgTier.COMMON, cards.get(0).finishEnum(),
                    0.5f, 0.5f, false, 0f);
        }

        // the current card
        if (current < cards.size()) {
            CardView card = cards.get(current);
            TcgTier tier = card.tierEnum();
            float flip = -1f;
            boolean front = false;
            if (flipAt >= 0) {
                // flip is -cos(eased t·π): -1 at the start, 0 (edge-on) halfway through, 1 face
                // up; front only becomes true when the flip is complete.
                float t = class_3532.method_15363((now - flipAt) / (float) FLIP_MS, 0f, 1f);
                flip = -class_3532.method_15362(easeInOut(t) * (float) Math.PI); // -1 (back) -> 1 (face)
                front = t >= 1f;
            }
            // rays behind DOUBLE-or-better cards (promos excluded) once face up
            if (front && tier.ordinal() >= TcgTier.DOUBLE.ordinal() && tier != TcgTier.PROMO) {
                // The rays grow in over 400 ms after the flip ends, from 0.7 to 0.95 of the card
                // height in radius and up to 0.55 alpha.
                float burst = class_3532.method_15363((now - flipAt - FLIP_MS) / 400f, 0f, 1f);
                drawRays(g, cx, cy, h * (0.7f + 0.25f * easeOut(burst)), tier.rgb(),
                        ticks, 0.55f * burst);
            }
            // Face down the card is drawn 3% smaller, so it appears to grow slightly as it lands
            // face up.
            CardRenderer.Pose pose = new CardRenderer.Pose().set(cx, cy, h * (front ? 1f : 0.97f));
            pose.flip = flip;
            pose.z = 20;
            // once face up, the card tilts toward the cursor
            boolean free = front && CobbleTCGClient.config().isTilt();
            if (free) {
                // Tilt reaches ±10 degrees when the cursor is half a card height away
                // horizontally, or 0.6 of a height vertically.
                pose.rotY = class_3532.method_15363((mouseX - cx) / (h * 0.5f), -1f, 1f) * 10f;
                pose.rotX = class_3532.method_15363((mouseY - cy) / (h * 0.6f), -1f, 1f) * -10f;
            }
            // The cursor position across the card, 0 at the left or top edge and 1 at the right or
            // bottom, allowed to run 0.2 beyond each edge.
            float shineX = class_3532.method_15363((mouseX - cx) / w + 0.5f, -0.2f, 1.2f);
            float shineY = class_3532.method_15363((mouseY - cy) / h + 0.5f, -0.2f, 1.2f);
            boolean foil = CobbleTCGClient.config().isFoilEffect();
            CardRenderer.draw(g, pose, front(card), tier, card.finishEnum(), shineX, shineY, foil, ticks);

            g.method_51448().method_22903();
            g.method_51448().method_46416(0, 0, 300);
            int info = (int) (cy + h / 2f + h * 0.04f + 16);
            if (front) {
                g.method_27534(this.field_22793, class_2561.method_43470(card.name()).method_54663(tier.rgb()),
                        this.field_22789 / 2, info, -1);
                g.method_27534(this.field_22793, class_2561.method_43470(card.rarity()),
                        this.field_22789 / 2, info + 11, 0xFF8A93A6);
            } else {
                g.method_27534(this.field_22793, ClientTexts.get("pack.click_to_reveal"),
                        this.field_22789 / 2, info, 0xFF8A93A6);
            }
            g.method_51433(this.field_22793, (current + 1) + " / " + cards.size(),
                    10, this.field_22790 - 22, 0xFF8A93A6, false);
            g.method_51448().method_22909();
        }

        // the card flying into the pile
        if (leaving >= 0) {
            float t = class_3532.method_15363((class_156.method_658() - leaveAt) / (float) LEAVE_MS, 0f, 1f);
            if (t < 1f) {
                CardView card = cards.get(leaving);
                // Over LEAVE_MS the dealt card goes from the centre to x = -h, off the left edge.
                // It drops 20 pixels, shrinks to 70%, turns -12 degrees and fades out, at z 30
                // above the current card.
                CardRenderer.Pose pose = new CardRenderer.Pose()
                        .set(class_3532.method_16439(easeInOut(t), cx, -h),
                                cy + t * 20,
                                h * (1f - 0.3f * t));
                pose.rotZ = -12f * t;
                pose.alpha = 1f - t;
                pose.z = 30;
                CardRenderer.draw(g, pose, front(card), card.tierEnum(), card.finishEnum(),
                        0.5f, 0.5f, false, ticks);
            } else {
                // Clearing leaving here stops it being drawn again once the animation is done.
                leaving = -1;
            }
        }
    }

    // ---------------------------------------------------------------- summary

    private void renderSummary(class_332 g, int mouseX, int mouseY, long now, float ticks) {
        // n may be 0: the column loop then never runs, bestCardH stays 0 and the grid falls back
        // to the scrolling width-based layout with no cards.
        int n = cards.size();
        int top = 40;
        int bottom = this.field_22790 - 36;
        int areaH = bottom - top;

        // the best layout: the column count maximizing the card height for the real
        // screen size
        int bestCols = 1;
        float bestCardH = 0f;
        // Tries every column count from 1 to n and keeps the one giving the tallest card that fits
        // both width and height. For example, 10 cards on a 480x270 screen (areaH 194): 4 columns
        // give min(154.6, 58.7) = 58.7, while 5 columns give min(122.5, 91) = 91. Six columns also
        // give 91, but the strict > keeps 5.
        for (int cols = 1; cols <= n; cols++) {
            int rows = (n + cols - 1) / cols;
            float byWidth = (this.field_22789 - 20f) / cols / CardRenderer.ASPECT - 6f;
            float byHeight = (float) areaH / rows - 6f;
            float cardH = Math.min(byWidth, byHeight);
            if (cardH > bestCardH) {
                bestCardH = cardH;
                bestCols = cols;
            }
        }
        // readable floor: small screens scroll instead of shrinking the cards to slivers
        float gridH = Math.max(48f, Math.min(160f, bestCardH));
        float gridW = gridH * CardRenderer.ASPECT;
        // The card height is clamped to 48..160. When even the best layout is under 48, the
        // columns come from the width at the 48 floor, and the rows overflow into the scroll area.
        int cols = bestCardH < 48f
                ? Math.max(1, (int) ((this.field_22789 - 20) / (gridW + 6f))) : bestCols;
        int rows = (n + cols - 1) / cols;
        float gridTotalW = cols * (gridW + 6f) - 6f;
        float gridTotalH = rows * (gridH + 6f) - 6f;

        // Content shorter than the area never scrolls; taller content is centred only when it
        // fits, since the centring offset is clamped at 0.
        float maxScroll = Math.max(0f, gridTotalH - areaH);
        summaryScroll = class_3532.method_15363(summaryScroll, 0f, maxScroll);
        float startX = (this.field_22789 - gridTotalW) / 2f;
        float startY = top + Math.max(0f, (areaH - gridTotalH) / 2f) - summaryScroll;

        // Cards fade in staggered: card i's alpha is introT·1.5 - 0.02i. Card 0 is fully shown
        // after 200 ms, and card 10 starts at 40 ms and is full at 240 ms.
        float introT = class_3532.method_15363((now - stageAt) / 300f, 0f, 1f);

        // the medium image once the cards are drawn clearly wider than the thumbnail
        // (only for packs of up to 40 cards)
        double px = gridW * field_22787.method_22683().method_4495();
        // gridW is multiplied by the window's scale factor to get real pixels, and compared with
        // the configured thumbnail width plus 15%.
        boolean useHd = px > CobbleTCGClient.config().getThumbnailWidth() * 1.15 && n <= 40;

        hovered = -1;
        // Cards are drawn only inside the band from top-4 to bottom+4, and that limit is lifted
        // after the loop.
        g.method_44379(0, top - 4, this.field_22789, bottom + 4);
        for (int i = 0; i < n; i++) {
            CardView card = cards.get(i);
            float x = startX + (i % cols) * (gridW + 6f);
            float y = startY + (i / cols) * (gridH + 6f);
            // The top and bottom check keeps cards scrolled outside the visible band from being
            // hovered.
            if (mouseX >= x && mouseX < x + gridW && mouseY >= y && mouseY < y + gridH
                    && mouseY >= top && mouseY < bottom) {
                hovered = i;
            }
            CardRenderer.Pose pose = new CardRenderer.Pose()
                    .set(x + gridW / 2f, y + gridH / 2f - (i == hovered ? 3 : 0),
                            gridH * (i == hovered ? 1.06f : 1f));
            // A hovered card is lifted 3 pixels, enlarged 6% and raised to z 40 above its
            // neighbours.
            pose.alpha = class_3532.method_15363(introT * 1.5f - i * 0.02f, 0f, 1f);
            pose.z = i == hovered ? 40 : 10;
            ImageCache.Texture hd = useHd
                    ? ImageCache.get().get(card.imageHd(), ImageCache.Kind.MEDIUM) : null;
            // without a loaded medium image, the thumbnail is shown
            ImageCache.Texture thumb = hd == null
                    ? ImageCache.get().get(card.image(), ImageCache.Kind.THUMB) : null;
            class_2960 front = hd != null ? hd.id() : (thumb != null ? thumb.id() : null);
            // Only the hovered card follows the cursor horizontally; the others keep a fixed
            // centre of 0.5 by 0.4.
            float shineX = i == hovered ? class_3532.method_15363((mouseX - x) / gridW, 0f, 1f) : 0.5f;
            CardRenderer.draw(g, pose, front, card.tierEnum(), card.finishEnum(), shineX, 0.4f,
                    CobbleTCGClient.config().isFoilEffect(), ticks);
        }
        g.method_44380();

        g.method_51448().method_22903();
        g.method_51448().method_46416(0, 0, 300);
        g.method_27534(this.field_22793,
                ClientTexts.get("pack.summary", "count", n),
                this.field_22789 / 2, 24, 0xFF8A93A6);
        // The tooltip lines are the name in tier colour, the rarity, set and number in grey, and
        // the view hint, turned light blue where that text has no colour of its own.
        if (hovered >= 0) {
            CardView card = cards.get(hovered);
            g.method_51434(this.field_22793, List.of(
                    class_2561.method_43470(card.name()).method_54663(card.tierEnum().rgb()),
                    class_2561.method_43470(card.rarity()).method_54663(0x8A93A6),
                    class_2561.method_43470(card.setName() + " \u00b7 " + card.number()).method_54663(0x8A93A6),
                    ClientTexts.get("pack.click_to_view").method_27661()
                            .method_27694(s -> s.method_10973() == null ? s.method_36139(0x5AC8FA) : s)),
                    mouseX, mouseY);
        }
        g.method_51448().method_22909();
    }

    /**
     * Prefers an already loaded HD texture, then the thumbnail, and returns null when neither is
     * loaded; CardRenderer is handed the same null for face-down backs.
     */
    private class_2960 front(CardView card) {
        ImageCache cache = ImageCache.get();
        ImageCache.Texture hd = cache.get(card.imageHd(), ImageCache.Kind.HD);
        if (hd != null) return hd.id();
        ImageCache.Texture thumb = cache.get(card.image(), ImageCache.Kind.THUMB);
        return thumb != null ? thumb.id() : null;
    }

    private float revealHeight() {
        // The reveal card takes 58% of the screen height, or less if its width would exceed half
        // the screen width.
        return Math.min(this.field_22790 * 0.58f, this.field_22789 * 0.5f / CardRenderer.ASPECT);
    }

    private class_2960 wrapper() {
        // The texture path is chosen by the era name in lower case.
        return class_2960.method_60655("cobbletcg_client",
                "textures/gui/pack/pack_" + era.name().toLowerCase(Locale.ROOT) + ".png");
    }

    /** The wrapper texture is 124x200; its top 26 rows are the opening strip, the rest
     * is the body. */
    private static final int WRAP_W = 124, WRAP_H = 200, WRAP_STRIP = 26;

    /** Draws {@code rows} texture rows starting at {@code v0}, stretched over the given box. */
    private void blitWrapper(class_332 g, float x, float y, float w, float h, int v0, int rows, int alpha) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        // The matrix is scaled so the full 124-texel width fills w and the given rows fill h,
        // letting the texture draw at its native size inside the scaled space.
        g.method_51448().method_22905(w / WRAP_W, h / rows, 1f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The shader colour carries the alpha; it is set back to opaque white afterwards,
        // otherwise every later draw would stay faded.
        g.method_51422(1f, 1f, 1f, alpha / 255f);
        g.method_25290(wrapper(), 0, 0, 0, v0, WRAP_W, rows, WRAP_W, WRAP_H);
        g.method_51422(1f, 1f, 1f, 1f);
        g.method_51448().method_22909();
    }

    /** The printed wrapper: the body drops away below the opening strip while the
     * strip flies off to the swipe side. */
    private void drawPack(class_332 g, float cx, float cy, float w, float h, long now,
                          float tear, float peel) {
        // The strip height is the same fraction of the pack as in the texture: 26/200 = 0.13.
        float strip = h * WRAP_STRIP / (float) WRAP_H;
        // the era accent, opaque
        int accent = 0xFF000000 | era.accent;
        // the body dropping away behind the split - fades as the tear completes
        float body = easeIn(class_3532.method_15363((tear - 0.3f) / 0.7f, 0f, 1f));
        // The body starts falling once the tear passes 30% and accelerates down by up to 0.8 of
        // the pack height while fading; below alpha 4 it is skipped entirely.
        int bodyA = (int) (255 * (1f - body));
        if (bodyA > 4) {
            g.method_51448().method_22903();
            g.method_51448().method_46416(cx, cy + body * h * 0.8f, 0);
            // the hanging body = the wrapper minus its opening strip
            float left = -w / 2, top = -h / 2 + strip, bottom = h / 2;
            blitWrapper(g, left, top, w, bottom - top, WRAP_STRIP, WRAP_H - WRAP_STRIP, bodyA);

            // the series logo on the wrapper - without a loaded logo (or while fading),
            // the set name is drawn instead
            ImageCache.Texture logo = ImageCache.get().get(pack.logo(), ImageCache.Kind.LOGO);
            float maxW = w * 0.82f;
            float maxH = h * 0.30f;
            float logoTop = top + h * 0.12f;
            // The logo is drawn only while the body is nearly opaque, because its blit passes no
            // alpha; once fading, the set name is drawn instead, with the body's alpha.
            if (logo != null && bodyA > 200) {
                // The logo is scaled to fit within 82% of the width and 30% of the height while
                // keeping its aspect ratio, and never drops below 1 pixel.
                float scale = Math.min(maxW / logo.width(), maxH / logo.height());
                int lw = Math.max(1, (int) (logo.width() * scale));
                int lh = Math.max(1, (int) (logo.height() * scale));
                RenderSystem.enableBlend();
                g.method_25293(logo.id(), (int) (-lw / 2f), (int) (logoTop + (maxH - lh) / 2f),
                        lw, lh, 0, 0, logo.width(), logo.height(), logo.width(), logo.height());
            } else {
                g.method_51448().method_22903();
                g.method_51448().method_46416(0, logoTop + maxH / 2f - 8, 0);
                g.method_51448().method_22905(1.6f, 1.6f, 1f);
                // The set name is cut to the wrapper width divided by the 1.6 text scale, minus 6.
                g.method_25300(this.field_22793,
                        this.field_22793.method_27523(pack.setName(), (int) (w / 1.6f) - 6), 0, 0,
                        withAlpha(-1, bodyA));
                g.method_51448().method_22909();
            }

            // the pack title type-set on the wrapper
            g.method_51448().method_22903();
            g.method_51448().method_46416(0, top + h * 0.44f, 0);
            g.method_51448().method_22905(1.4f, 1.4f, 1f);
            g.method_27534(this.field_22793, ClientTexts.get("pack.booster"), 0, 0,
                    withAlpha(0xFFF0F3F8, bodyA));
            g.method_51448().method_22909();
            g.method_27534(this.field_22793, ClientTexts.get("pack.cards", "count", cards.size()),
                    0, (int) (top + h * 0.44f + 18), withAlpha(accent, bodyA));
            // the foil sheen - a light band sweeping across the surface (clipped to the
            // body so idle packs never paint over the opening strip)
            if (tear == 0f) {
                // The sheen crosses every 3.2 s and is drawn only when no tear has begun.
                float phase = ((now - openedAt) % 3200) / 3200f;
                float shX0 = cx + left, shX1 = cx + left + w;
                float shY0 = cy + top, shY1 = cy + bottom;
                float bw = w * 6 / WRAP_W; // ~6px border in the canvas
                shX0 += bw; shX1 -= bw;
                g.method_44379(class_3532.method_15375(shX0), class_3532.method_15375(shY0),
                        class_3532.method_15386(shX1), class_3532.method_15386(shY1));
                drawSheen(g, left, top, w, bottom - top, phase);
                g.method_44380();
            }
            g.method_51448().method_22909();
        }

        // the opening strip being torn away
        float peelT = easeOut(class_3532.method_15363(tear / 0.6f, 0f, 1f));
        // The strip's fly-off (peelT) completes over the first 60% of the tear, and its alpha
        // fades between 40% and 80%.
        int stripA = (int) (255 * (1f - class_3532.method_15363((tear - 0.4f) / 0.4f, 0f, 1f)));
        if (stripA > 4) {
            float dir = swipeDir;
            // quad-local x spans leaning toward the fly-off side
            float x1 = dir > 0 ? -w : 0f;
            float x2 = dir > 0 ? 0f : w;
            g.method_51448().method_22903();
            // the strip tilts with the grabbed span (peel) and then flies off (peelT)
            g.method_51448().method_46416(cx + dir * (w / 2f + peelT * w * 0.45f),
                    cy - h / 2 + strip - peelT * h * 0.3f, 0);
            // The rotation is up to 9 degrees from the swipe span, plus 38 more as it flies off,
            // signed by the direction.
            g.method_51448().method_22907(
                    class_7833.field_40718.rotationDegrees(dir * (peel * 9f + peelT * 38f)));
            blitWrapper(g, x1, -strip, x2 - x1, strip, 0, WRAP_STRIP, stripA);
            // the dashed tear line while still sealed
            if (tear == 0f) {
                // Dashes 3 units long every 6 units along the strip's lower edge, inset 2 at each
                // end.
                for (float ex = x1 + 2; ex < x2 - 2; ex += 6) {
                    fillF(g, ex, -1.5f, ex + 3f, -0.5f, 0x88FFFFFF, 0x88FFFFFF);
                }
            }
            g.method_51448().method_22909();
        }
    }

    /** A soft white slanted band sweeping the wrapper. */
    private static void drawSheen(class_332 g, float x, float y, float w, float h, float u) {
        g.method_51452();
        Matrix4f matrix = g.method_51448().method_23760().method_23761();
        // As u goes from 0 to 1, the band centre moves from 0.6w left of the box to 1.6w right of
        // its left edge, entering and leaving fully outside the box.
        float bandCenter = x - w * 0.6f + u * w * 2.2f;
        float slant = h * 0.35f;
        float half = w * 0.18f;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(class_757::method_34540);
        class_287 buffer = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382,
                class_290.field_1576);
        // The top vertices are shifted right by the slant, which leans the band; the alternating
        // 0x30 and 0x00 corner alphas make a soft gradient across it.
        buffer.method_22918(matrix, bandCenter + slant, y, 5).method_39415(0x00FFFFFF);
        buffer.method_22918(matrix, bandCenter, y + h, 5).method_39415(0x30FFFFFF);
        buffer.method_22918(matrix, bandCenter + half, y + h, 5).method_39415(0x00FFFFFF);
        buffer.method_22918(matrix, bandCenter + half + slant, y, 5).method_39415(0x30FFFFFF);
        class_286.method_43433(buffer.method_60800());
    }

    // ---------------------------------------------------------------- math / helpers

    private static void drawRays(class_332 g, float cx, float cy, float radius, int rgb, float ticks, float alpha) {
        // Almost invisible rays are skipped, so no vertex buffer is built for them.
        if (alpha <= 0.01f) return;
        g.method_51452();
        Matrix4f matrix = g.method_51448().method_23760().method_23761();
        RenderSystem.enableBlend();
        // Additive blending brightens whatever is behind the rays; the default blend is restored
        // after drawing so later draws aren't additive.
        RenderSystem.blendFunc(
                GlStateManager.class_4535.SRC_ALPHA,
                GlStateManager.class_4534.ONE);
        RenderSystem.setShader(class_757::method_34540);
        class_287 buffer = class_289.method_1348().method_60827(
                class_293.class_5596.field_27379,
                class_290.field_1576);
        // Fourteen triangles, each fanning from the centre: opaque tier colour at the middle,
        // fully transparent at the rim.
        int spokes = 14;
        int inner = ((int) (alpha * 200) << 24) | (rgb & 0xFFFFFF);
        int outer = rgb & 0xFFFFFF;
        float spin = ticks * 0.012f;
        for (int i = 0; i < spokes; i++) {
            float a0 = spin + (float) (i * Math.PI * 2 / spokes);
            // Each spoke covers 0.6 of π/14, about 7.7 degrees, leaving gaps between spokes. The
            // fan spins 0.012 radians per tick, about 0.24 per second.
            float a1 = a0 + (float) (Math.PI / spokes) * 0.6f;
            buffer.method_22918(matrix, cx, cy, 5).method_39415(inner);
            buffer.method_22918(matrix, cx + class_3532.method_15362(a1) * radius, cy + class_3532.method_15374(a1) * radius, 5).method_39415(outer);
            buffer.method_22918(matrix, cx + class_3532.method_15362(a0) * radius, cy + class_3532.method_15374(a0) * radius, 5).method_39415(outer);
        }
        class_286.method_43433(buffer.method_60800());
        RenderSystem.defaultBlendFunc();
    }

    /**
     * A gradient rectangle with float corners, from the top colour at y1 to the bottom colour at
     * y2, drawn through the current pose.
     */
    private static void fillF(class_332 g, float x1, float y1, float x2, float y2, int top, int bottom) {
        g.method_51452();
        Matrix4f matrix = g.method_51448().method_23760().method_23761();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(class_757::method_34540);
        class_287 buffer = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382,
                class_290.field_1576);
        buffer.method_22918(matrix, x1, y1, 0).method_39415(top);
        buffer.method_22918(matrix, x1, y2, 0).method_39415(bottom);
        buffer.method_22918(matrix, x2, y2, 0).method_39415(bottom);
        buffer.method_22918(matrix, x2, y1, 0).method_39415(top);
        class_286.method_43433(buffer.method_60800());
    }

    // ---------------------------------------------------------------- input

    /** Click / drag = the tear swipe. A press near the cut line starts a swipe; a new
     * press extends the existing span so re-swipes keep the wear. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Widgets such as the Skip and Done buttons get the press first; only the left button is
        // handled below.
        if (super.method_25402(mouseX, mouseY, button)) return true;
        if (button != 0) return false;

        if (stage == Stage.SEALED) {
            // A press counts when it lies within lineTolerance above or below the line, and within
            // lineTolerance beyond either end. Presses made during an auto tear are ignored.
            if (!autoSwipe && Math.abs(mouseY - lineY) <= lineTolerance
                    && mouseX >= lineLeft - lineTolerance && mouseX <= lineRight + lineTolerance) {
                // dragging grows the span; releasing past 80% tears, a short swipe
                // heals back
                swiping = true;
                float u = class_3532.method_15363((float) (mouseX - lineLeft) / (lineRight - lineLeft), 0f, 1f);
                if (swipeFrom < 0) {
                    swipeFrom = u;
                    swipeTo = u;
                    swipeStart = u;
                    swipeDirLocked = false;
                } else {
                    // pressing again extends the existing span
                    swipeFrom = Math.min(swipeFrom, u);
                    swipeTo = Math.max(swipeTo, u);
                }
            }
            // Every left press in the sealed stage is consumed; presses away from the line change
            // nothing, and the key path through advance starts the automatic tear.
            return true;
        }

        if (stage == Stage.SUMMARY) {
            // Only a hovered card opens the view; other summary presses are passed back as not
            // handled.
            if (hovered >= 0) {
                // the card view returns to this screen when closed
                field_22787.method_1507(new CardViewScreen(cards.get(hovered), this));
                UiSounds.open();
                return true;
            }
            return false;
        }

        // Left presses in the tearing and reveal stages go to advance, which does nothing while
        // tearing.
        advance();
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dx, double dy) {
        // Drags are handled only while a swipe begun by a press is active.
        if (stage == Stage.SEALED && swiping) {
            // moving too far away from the cut line stops the swipe
            if (Math.abs(mouseY - lineY) > lineTolerance * 2f) {
                swiping = false;
                return true;
            }
            // the span follows the cursor; the first real movement locks the direction
            float u = class_3532.method_15363((float) (mouseX - lineLeft) / (lineRight - lineLeft), 0f, 1f);
            // Direction is set by the first move more than 3% of the line away from where the
            // press began: moving from 0.40 to 0.45 locks it rightwards.
            if (!swipeDirLocked && swipeStart >= 0 && Math.abs(u - swipeStart) > 0.03f) {
                swipeDir = u > swipeStart ? 1f : -1f;
                swipeDirLocked = true;
            }
            // the span only ever GROWS - dragging shows exactly the cursor's reach
            swipeFrom = Math.min(swipeFrom, u);
            swipeTo = Math.max(swipeTo, u);
            // A spark burst at the cursor on every drag event, not only when the span grows.
            spark((float) mouseX, lineY);
            tearSound();
            // A drag opens the pack at 92% of the line, but a release already tears at 80%. A 0.05
            // to 0.87 drag (0.82) tears on release, while 0.10 to 0.85 (0.75) heals back.
            if (swipeProgress() >= 0.92f) tearOpen(); // the swipe reached the end
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (stage == Stage.SEALED && swiping) {
            swiping = false;
            // Ending the drag lets updateSwipe heal any span below 80%.
            if (swipeProgress() >= 0.8f) tearOpen();
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Space / Enter / numpad Enter advance, S skips to the summary
        if (keyCode == 32
                || keyCode == 257
                || keyCode == 335) {
            // In the summary these keys fall through to the default handling.
            if (stage != Stage.SUMMARY) {
                advance();
                return true;
            }
        } else if (keyCode == 83 && stage != Stage.SUMMARY) {
            toSummary();
            return true;
        }
        // Other keys, and keys not acted on above, go to the default handling.
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amountX, double amountY) {
        if (stage == Stage.SUMMARY) {
            // Each wheel step moves 24 pixels, and scrolling down increases the offset;
            // renderSummary clamps it on the next frame.
            summaryScroll -= (float) amountY * 24;
            return true;
        }
        return super.method_25401(mouseX, mouseY, amountX, amountY);
    }

    // ---------------------------------------------------------------- easing

    private static float easeOut(float t) {
        // Cubic ease-out, 1-(1-t)^3, with t clamped: 0.5 gives 0.875.
        t = class_3532.method_15363(t, 0f, 1f);
        float v = 1f - t;
        return 1f - v * v * v;
    }

    /** Cubic ease-in - drop accelerates (gravity). */
    private static float easeIn(float t) {
        t = class_3532.method_15363(t, 0f, 1f);
        return t * t * t;
    }

    /**
     * Cubic ease-in-out with t clamped: 4t^3 below 0.5, so 0.25 gives 0.0625; at 0.5 both halves
     * give 0.5, and the upper half mirrors the lower, so 0.75 gives 0.9375.
     */
    private static float easeInOut(float t) {
        t = class_3532.method_15363(t, 0f, 1f);
        if (t < 0.5f) return 4 * t * t * t;
        float v = -2 * t + 2;
        return 1f - (float) Math.pow(v, 3.0) / 2f;
    }

    /**
     * Each channel is scaled and truncated; the result has no alpha byte for the caller to OR one
     * in.
     */
    private static int darken(int rgb, float factor) {
        int r = (int) (((rgb >> 16) & 0xFF) * factor);
        int g = (int) (((rgb >> 8) & 0xFF) * factor);
        int b = (int) ((rgb & 0xFF) * factor);
        return (r << 16) | (g << 8) | b;
    }

    private static int withAlpha(int argb, int newAlpha) {
        int a = (argb >>> 24) & 0xFF;
        // Multiplies the existing alpha by newAlpha/255 instead of replacing it: withAlpha(-1,
        // 128) gives alpha 128, and an input alpha of 0x88 with newAlpha 128 gives 68.
        a = a * class_3532.method_15340(newAlpha, 0, 255) / 255;
        return (a << 24) | (argb & 0xFFFFFF);
    }
}
