/*
 * Tests the card table (issue 6, job 5) through the mod as Fabric starts it. The server sends a
 * TableStatePayload where Ash (bottom) holds Pikachu (basic), Charizard (evolves from Charmeleon)
 * and an attachable energy, with Pikachu active and Charmeleon on a three-slot bench; Gary (top)
 * has a face-down active and no bench. Slots, deck and panel buttons are found by the frames and
 * icons blitted in a rendered frame, hand cards by TableScreen's layout at 640x360, and the
 * client's TableActionPayloads are read back as "ACTION[args]", with "!" when forced.
 */
package es.selritec.cobbletcg.client.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import es.selritec.cobbletcg.client.ModHarness;
import es.selritec.cobbletcg.protocol.CardView;
import es.selritec.cobbletcg.protocol.TableActionPayload;
import es.selritec.cobbletcg.protocol.TableStatePayload;
import es.selritec.cobbletcg.protocol.TableStatePayload.CardInfo;
import es.selritec.cobbletcg.protocol.TableStatePayload.Side;
import es.selritec.cobbletcg.protocol.TableStatePayload.Slot;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_332;
import net.minecraft.class_437;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TableTest {

    /**
     * The y at which every hand drag is pressed, 15 units above the bottom of the 360-unit-high
     * gui.
     */
    private static final float HAND_Y = 345;

    @TempDir
    Path game;
    private ModHarness h;

    @BeforeEach
    void start() throws Exception {
        // No client.json text is passed, so each test runs with the settings the harness and mod
        // start with.
        h = ModHarness.start(game, null);
    }

    @AfterEach
    void releaseShift() {
        // Shift is static state on the screen class, so a test that turns it on would leak into
        // the next test unless it is cleared here.
        class_437.setShiftDown(false);
    }

    @Test
    void openStateOpensTheTableOnceLaterStatesUpdateItAndTheDeckDraws() {
        // The first state has open false: the client takes it without opening any screen, which
        // the next assertion checks.
        h.receive(TableStatePayload.CODEC, state(false, 0, 40, 0));
        assertNull(h.screen());
        h.receive(TableStatePayload.CODEC, state(true, 0, 40, 0));
        class_437 table = h.screen();
        assertInstanceOf(TableScreen.class, table);
        assertNotNull(h.find("Hand 3, Deck 40, Prizes 6"));
        // A later open state with the deck down to 39 must update the same TableScreen in place,
        // not build a new one.
        h.receive(TableStatePayload.CODEC, state(true, 0, 39, 0));
        assertSame(table, h.screen());
        assertNotNull(h.find("Hand 3, Deck 39, Prizes 6"));
        // The fourth frame_pile blit of a fresh frame is the pile this test treats as the deck; a
        // left click on it sends one draw.
        click(box("frame_pile", 3));
        assertEquals(List.of("DRAW[1]"), actions());
    }

    @Test
    void panelButtonAndContextMenuEntrySendTheirActions() {
        open(0);
        click(box("icon_coin", 0));
        class_332.Entry deck = box("frame_pile", 3);
        // Button 1 (right) on the deck opens its context menu rather than drawing, so the menu
        // entry is then clicked by its label.
        h.press(deck.centerX(), deck.centerY(), 1);
        h.click("Discard the top card");
        assertEquals(List.of("FLIP_COIN[]", "MILL[1]"), actions());
    }

    @Test
    void handToAnEmptySlotBenchesABasicAndOthersOnlyWithShift() {
        open(0);
        // Hand 0 is Pikachu, a basic, dropped on the empty second bench frame and benched; hand 1
        // is Charizard, which without shift sends nothing on an empty slot.
        dragHand(0, box("frame_bench", 1));
        dragHand(1, box("frame_bench", 2));
        class_437.setShiftDown(true);
        // The same Charizard drag with shift held is sent, marked forced, which is the second
        // expected entry.
        dragHand(1, box("frame_bench", 2));
        assertEquals(List.of("BENCH[0, 0, 1]", "BENCH![0, 1, 2]"), actions());
    }

    @Test
    void handOntoAnOccupiedSlotPlaysOnlyAnEvolutionAnAttachableOrWithShift() {
        open(0);
        // Charizard (hand 1) evolves from Charmeleon, who sits in bench slot 0, so this drop is
        // played without shift.
        dragHand(1, box("frame_bench", 0));
        // Charizard onto frame_active 1 (Ash's Pikachu, as the swap test shows) is neither an
        // evolution of it nor attachable, so nothing is sent until shift is held below.
        dragHand(1, box("frame_active", 1));
        // The energy (hand 2) onto frame_active 0, Gary's face-down active, is sent as the
        // attachable case.
        dragHand(2, box("frame_active", 0));
        class_437.setShiftDown(true);
        dragHand(1, box("frame_active", 1));
        assertEquals(List.of("PLAY_ONTO[1, 0, 0]", "PLAY_ONTO[2, 1, -1]", "PLAY_ONTO![1, 0, -1]"), actions());
    }

    @Test
    void slotDragsSwapWithTheActiveOrMoveOnTheBench() {
        open(0);
        // Dragging the active onto bench 0 and bench 0 onto the active both send the same SWAP[0];
        // a bench slot onto an empty bench slot sends MOVE_BENCH instead.
        drag(box("frame_active", 1), box("frame_bench", 0));
        drag(box("frame_bench", 0), box("frame_active", 1));
        drag(box("frame_bench", 0), box("frame_bench", 2));
        assertEquals(List.of("SWAP[0]", "SWAP[0]", "MOVE_BENCH[0, 2]"), actions());
    }

    @Test
    void peekStateOpensTheListWhichOnlyItsButtonClosesWithClosePeek() {
        open(0);
        // A state with PEEK_TOP shows the list; the click at 10,340 lands outside it and must
        // leave it open.
        h.receive(TableStatePayload.CODEC, state(true, 0, 40, TableStatePayload.PEEK_TOP));
        assertNotNull(h.find("Top 3 cards of your deck"));
        h.click(10, 340);
        assertNotNull(h.find("Top 3 cards of your deck"));
        h.click("Done");
        assertNull(h.find("Top 3 cards of your deck"));
        assertEquals(List.of("CLOSE_PEEK[]"), actions());
    }

    @Test
    void concedeSendsOnlyOnASecondClickWithinThreeSeconds() throws Exception {
        open(0);
        class_332.Entry concede = box("icon_concede", 0);
        // Trace: clicks 1 and 2 arm and then send; click 3 arms again, the 3100 ms wait lets that
        // arming lapse, so click 4 only re-arms and click 5 sends the second CONCEDE.
        click(concede);
        assertEquals(List.of(), actions());
        click(concede);
        assertEquals(List.of("CONCEDE[]"), actions());
        click(concede);
        h.waitMs(3100);
        click(concede);
        assertEquals(List.of("CONCEDE[]"), actions());
        click(concede);
        assertEquals(List.of("CONCEDE[]", "CONCEDE[]"), actions());
    }

    @Test
    void spectatorClicksSendNothingButClose() {
        // As a spectator, every press below (draw, context menu, coin, role label, card drag) must
        // send nothing; only the close icon sends CLOSE and clears the screen.
        open(TableStatePayload.ROLE_SPECTATOR);
        class_332.Entry deck = box("frame_pile", 3);
        click(deck);
        h.press(deck.centerX(), deck.centerY(), 1);
        click(box("coin_heads", 0));
        h.click("Watching");
        // The press on the active card opens the card viewer, so the drag ends in that viewer and
        // Back returns to the table.
        drag(box("frame_active", 1), box("frame_bench", 1)); // a press on a card views it
        h.click("Back");
        assertInstanceOf(TableScreen.class, h.screen());
        assertEquals(List.of(), actions());
        click(box("icon_close", 0));
        assertNull(h.screen());
        assertEquals(List.of("CLOSE[]"), actions());
    }

    private void open(int role) {
        h.receive(TableStatePayload.CODEC, state(true, role, 40, 0));
    }

    private static TableStatePayload state(boolean open, int role, int deck, int peekKind) {
        // Card indices 0..3; Ash's hand List.of(0, 2, 3) refers to them, so hand 0 is Pikachu,
        // hand 1 Charizard and hand 2 the energy.
        List<CardInfo> cards = List.of(card("Pikachu", 3, ""), card("Charmeleon", 3, ""),
                card("Charizard", 1, "Charmeleon"), card("Energy", 4 | 32, ""));
        // Ash's active holds card 0 (Pikachu) and his bench has Charmeleon in slot 0 followed by
        // two empty slots.
        Side ash = new Side("Ash", "00000000-0000-0000-0000-000000000001", List.of(0, 2, 3), 3, deck, 6,
                List.of(), List.of(), slot(0), List.of(slot(1), slot(), slot()), true, 0, 0, true);
        // Gary has an empty hand list and an empty bench, and his active's stack is the single
        // entry -1.
        Side gary = new Side("Gary", "00000000-0000-0000-0000-000000000002", List.of(), 2, 40, 6,
                List.of(), List.of(), new Slot(List.of(-1), List.of(), 0, 0, 0, true), List.of(), true, 0, 0, true);
        return new TableStatePayload(open, role, "Standard", 1, 3, 0, -1, "", -1, false, -1, -1, 0, false, -1,
                cards, ash, gary, peekKind, List.of(0, 1, 2), List.of(), "");
    }

    private static CardInfo card(String name, int flags, String evolvesFrom) {
        // The card's name also serves as its CardView id, so a card is known by one word both in
        // the hand and in the viewer.
        return new CardInfo(new CardView(name, name, "Test", "1", "Common", 0, 0, "", "", ""), flags, 60, evolvesFrom);
    }

    private static Slot slot(Integer... stack) {
        // With no arguments the stack is empty, giving the free bench slots.
        return new Slot(List.of(stack), List.of(), 0, 60, 0, false);
    }

    /** The nth blit or batch of a fresh frame whose texture contains name (frames centre on their slot). */
    private class_332.Entry box(String name, int nth) {
        // Each call renders a fresh frame so the boxes match the current state; skip(nth) picks
        // the nth match in draw order, and orElseThrow fails the test when fewer are drawn.
        return h.render().frame().stream().filter(e -> e.text().contains(name)).skip(nth).findFirst().orElseThrow();
    }

    private void click(class_332.Entry e) {
        h.click(e.centerX(), e.centerY());
    }

    /** Drags own hand card i of 3, whose strip starts at x - w/2 and spans the card spacing. */
    private void dragHand(int i, class_332.Entry to) {
        // Worked: unit = min(360/5.2, 486/6.6) = min(69.23, 73.64) = 69.23; spacing =
        // min(69.23·1.02·0.71590906·0.72 ≈ 36.40, (486 − 166.15)/2 ≈ 159.92) ≈ 36.40.
        float unit = Math.min(360 / 5.2f, 486 / 6.6f);
        float spacing = Math.min(unit * 1.02f * 0.71590906f * 0.72f, (486 - unit * 2.4f) / 2);
        // Hand 1 is centred at 243 + 6.92 ≈ 249.92, with hand 0 and hand 2 one spacing either side
        // (≈213.52 and ≈286.32); the press goes 10 units left of that, at ≈203.5, ≈239.9 and
        // ≈276.3.
        float x = 486 / 2f + unit * 0.1f + (i - 1) * spacing;
        drag(x - 10, HAND_Y, to.centerX(), to.centerY());
    }

    private void drag(class_332.Entry from, class_332.Entry to) {
        drag(from.centerX(), from.centerY(), to.centerX(), to.centerY());
    }

    /** Frames are drawn before the press (nothing hovered, then the pressed spot) and before the release. */
    private void drag(float x0, float y0, float x1, float y1) {
        // Moving away and rendering first clears any hover left over from the previous drag before
        // the start point is hovered.
        h.move(100, 100);
        h.render();
        h.move(x0, y0);
        h.render();
        h.press(x0, y0, 0);
        // The drag passes through the midpoint so the screen sees movement before the end point; a
        // render before the release lets it draw the drop target.
        h.drag((x0 + x1) / 2, (y0 + y1) / 2);
        h.drag(x1, y1);
        h.render();
        h.release(x1, y1);
    }

    private List<String> actions() {
        // For example a forced bench of hand 1 onto slot 2 becomes "BENCH!" followed by "[0, 1,
        // 2]".
        return h.sent(TableActionPayload.class).stream().map(p -> p.actionEnum() + (p.force() ? "!" : "")
                + Arrays.toString(p.args())).toList();
    }
}
