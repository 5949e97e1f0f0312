/*
 * Tests the pack opening (issue 6, job 4) through the mod as Fabric starts it: an OpenPackPayload
 * of three imageless cards opens PackOpeningScreen, which is torn by dragging along its cut line
 * (the seam one unit above the top of the wrapper body blitted in the frame), revealed with clicks
 * or Space/Enter, skipped with S and viewed from the summary grid (card boxes from the frame). The
 * counts the client reports in PackRevealPayload are read back from what it sent.
 */
package es.selritec.cobbletcg.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import es.selritec.cobbletcg.client.ModHarness;
import es.selritec.cobbletcg.protocol.CardView;
import es.selritec.cobbletcg.protocol.OpenPackPayload;
import es.selritec.cobbletcg.protocol.PackRevealPayload;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.class_332;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PackOpeningTest {

    private static final String HINT = "Swipe across the top to open";
    private static final String REVEAL = "Click to reveal";
    private static final int SPACE = 32;
    private static final int ENTER = 257;

    @TempDir
    Path game;

    @Test
    void packTearsRevealsSkipsAndViewsACard() throws Exception {
        ModHarness h = open(null);
        class_437 pack = h.screen();
        assertInstanceOf(PackOpeningScreen.class, pack);
        swipe(h, 0.03f, 0.97f);
        assertNull(h.find(HINT)); // torn during the drag
        h.release(320, 83);
        h.waitMs(900);
        assertNotNull(h.find(REVEAL));
        h.click(320, 180);
        h.waitMs(450);
        assertEquals(List.of(1), reveals(h));
        h.key(83);
        h.waitMs(350);
        assertNotNull(h.find("Cards in this pack: 3"));
        class_332.Entry card = cards(h).get(1);
        h.move(card.centerX(), card.centerY());
        h.render();
        h.click(card.centerX(), card.centerY());
        assertInstanceOf(CardViewScreen.class, h.screen());
        assertNotNull(h.find("Card1"));
        h.click("Back");
        assertSame(pack, h.screen());
        assertNotNull(h.find("Cards in this pack: 3"));
        h.click("Done");
        assertNull(h.screen());
        assertEquals(List.of(1, 3), reveals(h));
    }

    @Test
    void shortDragHealsAndThePackStaysSealed() throws Exception {
        ModHarness h = open(null);
        swipe(h, 0.1f, 0.6f);
        h.release(320, 83);
        h.waitMs(400);
        // had the first span stayed open, this one would join it past the 0.8 a release tears at
        swipe(h, 0.55f, 0.95f);
        h.release(320, 83);
        h.waitMs(900);
        assertNotNull(h.find(HINT));
        assertNull(h.find(REVEAL));
        assertEquals(List.of(), reveals(h));
    }

    @Test
    void revealReportsEachFlippedCardWithRisingCounts() throws Exception {
        ModHarness h = open(null);
        swipe(h, 0.03f, 0.97f);
        h.release(320, 83);
        h.waitMs(900);
        for (int i = 0; i < 3; i++) {
            h.key(SPACE);
            h.key(ENTER); // still flipping: ignored
            h.waitMs(450);
            assertEquals(IntStream.rangeClosed(1, i + 1).boxed().toList(), reveals(h));
            h.key(ENTER); // deals; the next flip comes within the same tick
        }
        assertNotNull(h.find("Cards in this pack: 3"));
        h.click("Done");
        assertEquals(List.of(1, 2, 3), reveals(h));
    }

    @Test
    void keyTearContinuingAShortSwipeOpensThePackEitherWay() throws Exception {
        for (float[] span : new float[][] {{0.3f, 0.6f}, {0.6f, 0.3f}}) {
            ModHarness h = open(null);
            swipe(h, span[0], span[1]);
            h.release(320, 83);
            h.key(SPACE);
            h.waitMs(1200);
            assertNull(h.find(HINT));
            assertNotNull(h.find(REVEAL));
        }
    }

    @Test
    void cardDealtBeforeTheTickAfterItsFlipIsStillReported() throws Exception {
        ModHarness h = open(null);
        swipe(h, 0.03f, 0.97f);
        h.release(320, 83);
        h.waitMs(900);
        h.key(SPACE);
        Thread.sleep(450); // the flip runs its course, but no tick comes
        h.key(SPACE);
        assertEquals(List.of(1), reveals(h));
    }

    @Test
    void closingASealedPackReportsTheWholePack() throws Exception {
        ModHarness h = open(null);
        h.key(256);
        assertNull(h.screen());
        assertEquals(List.of(3), reveals(h));
    }

    @Test
    void withRevealOneByOneOffAReleasedTearGoesToTheSummary() throws Exception {
        ModHarness h = open("{\"revealOneByOne\": false}");
        swipe(h, 0.05f, 0.9f); // under the 0.92 a drag tears at
        assertNotNull(h.find(HINT));
        h.release(320, 83);
        assertNull(h.find(HINT));
        h.waitMs(900);
        assertNotNull(h.find("Cards in this pack: 3"));
        assertNull(h.find(REVEAL));
        assertEquals(List.of(3), reveals(h));
    }

    /** Starts the mod and has the server open a pack of three cards, token 7. */
    private ModHarness open(String clientJson) throws Exception {
        ModHarness h = ModHarness.start(game, clientJson);
        List<CardView> cards = IntStream.range(0, 3).mapToObj(i -> new CardView("t-" + i, "Card" + i,
                "Test Set", String.valueOf(i), "Common", 0, 0, "", "", "Nobody")).toList();
        h.receive(OpenPackPayload.CODEC, new OpenPackPayload(7, "test", "Test Set", "", 0, cards));
        return h;
    }

    /** Presses on the cut line of a fresh frame at from (0..1 along it) and drags to to, not released. */
    private static void swipe(ModHarness h, float from, float to) {
        class_332.Entry body = h.render().frame().stream().filter(e -> e.text().contains("gui/pack/pack_"))
                .max(Comparator.comparingDouble(e -> e.y1() - e.y0())).orElseThrow();
        float y = body.y0() - 1;
        float w = body.x1() - body.x0();
        h.press(body.x0() + from * w, y, 0);
        for (int i = 1; i <= 4; i++) h.drag(body.x0() + (from + (to - from) * i / 4) * w, y);
    }

    /** The summary's cards in a fresh frame: each back is drawn as a shadow, then the card. */
    private static List<class_332.Entry> cards(ModHarness h) {
        List<class_332.Entry> backs = h.render().frame().stream().filter(e -> e.text().contains("card_back")).toList();
        return IntStream.range(0, backs.size() / 2).mapToObj(i -> backs.get(2 * i + 1)).toList();
    }

    private static List<Integer> reveals(ModHarness h) {
        h.sent(PackRevealPayload.class).forEach(p -> assertEquals(7, p.token()));
        return h.sent(PackRevealPayload.class).stream().map(PackRevealPayload::revealed).toList();
    }
}
