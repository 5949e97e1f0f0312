/*
 * Writes each payload through its CODEC into a class_9129 and reads it back: every field must come
 * back equal and the buffer must be consumed to the last byte. Lists over their cap come back cut
 * to the cap (OpenPack 512 cards, ClientTexts 1024 entries, TableAction 8 args), HIDDEN survives
 * TableState's int lists, and a TableState side read from the stream stops its lists at 512 and its
 * bench at 16. Also TableActionPayload.actionEnum and arg on bad input.
 */
package es.selritec.cobbletcg.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.selritec.cobbletcg.protocol.TableStatePayload.CardInfo;
import es.selritec.cobbletcg.protocol.TableStatePayload.Side;
import es.selritec.cobbletcg.protocol.TableStatePayload.Slot;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import net.minecraft.class_5455;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    private static final int H = TableStatePayload.HIDDEN;

    private static class_9129 buffer() {
        return new class_9129(Unpooled.buffer(), class_5455.field_40585);
    }

    private static <T> T roundTrip(class_9139<class_9129, T> codec, T value) {
        class_9129 buf = buffer();
        codec.encode(buf, value);
        T read = codec.decode(buf);
        assertEquals(0, buf.readableBytes(), "bytes left unread");
        return read;
    }

    private static CardView card(int i) {
        return new CardView("sv1-" + i, "Name " + i, "Set", "" + i, "Rare Holo", i % 9, i % 3,
                "img" + i, "hd" + i, "Artist ñ");
    }

    @Test
    void smallPayloadsRoundTrip() {
        ViewCardPayload view = new ViewCardPayload(card(7));
        assertEquals(view, roundTrip(ViewCardPayload.CODEC, view));
        PackRevealPayload reveal = new PackRevealPayload(123456, 9);
        assertEquals(reveal, roundTrip(PackRevealPayload.CODEC, reveal));
    }

    @Test
    void openPackKeepsFirst512Cards() {
        List<CardView> cards = IntStream.range(0, 600).mapToObj(PayloadCodecTest::card).toList();
        OpenPackPayload pack = new OpenPackPayload(42, "sv1", "Scarlet", "logo.png", 9, cards);
        assertEquals(new OpenPackPayload(42, "sv1", "Scarlet", "logo.png", 9, cards.subList(0, 512)),
                roundTrip(OpenPackPayload.CODEC, pack));
        // The count written says 512 too, so a reader without the clamp stays in step.
        class_9129 buf = buffer();
        OpenPackPayload.CODEC.encode(buf, pack);
        buf.method_10816();
        buf.method_19772();
        buf.method_19772();
        buf.method_19772();
        buf.method_10816();
        assertEquals(512, buf.method_10816());
    }

    @Test
    void clientTextsKeepFirst1024EntriesInOrder() {
        Map<String, String> texts = new LinkedHashMap<>();
        for (int i = 1100; i > 0; i--) {
            texts.put("key." + i, "text " + i);
        }
        ClientTextsPayload read = roundTrip(ClientTextsPayload.CODEC, new ClientTextsPayload(texts));
        List<String> keys = new ArrayList<>(texts.keySet()).subList(0, 1024);
        assertEquals(keys, new ArrayList<>(read.texts().keySet()));
        keys.forEach(k -> assertEquals(texts.get(k), read.texts().get(k)));
    }

    @Test
    void tableActionKeepsFirst8Args() {
        int[] args = {H, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 5, 6, 7, 8, 9, 10};
        TableActionPayload read = roundTrip(TableActionPayload.CODEC,
                TableActionPayload.of(TableActionPayload.Action.MOVE, true, args));
        assertEquals(TableActionPayload.Action.MOVE, read.actionEnum());
        assertTrue(read.force());
        assertArrayEquals(Arrays.copyOf(args, 8), read.args());
    }

    @Test
    void tableActionBadInputFallsBack() {
        TableActionPayload p = new TableActionPayload(TableActionPayload.Action.values().length,
                new int[] {4, 5}, false);
        assertNull(p.actionEnum());
        assertNull(new TableActionPayload(-1, new int[0], false).actionEnum());
        assertEquals(5, p.arg(1));
        assertEquals(0, p.arg(2));
        assertEquals(0, p.arg(-1));
    }

    @Test
    void tableStateRoundTripKeepsHidden() {
        Slot active = new Slot(List.of(3, H), List.of(H, 0), 30, 120, 0b1010, true);
        Slot benched = new Slot(List.of(H), List.of(), 0, 60, 0, false);
        Side bottom = new Side("Ash", "uuid-a", List.of(H, 0, H), 3, 40, 6, List.of(H, 2),
                List.of(1), active, List.of(benched, benched), true, 1, 2, true);
        Side top = new Side("Gary", "uuid-b", List.of(), 5, 33, 4, List.of(), List.of(),
                new Slot(List.of(), List.of(), 0, 0, 0, false), List.of(), false, 0, 0, false);
        List<CardInfo> cards = List.of(new CardInfo(card(1), TableStatePayload.POKEMON
                | TableStatePayload.BASIC, 60, ""), new CardInfo(card(2), 4, 0, "Pichu"));
        TableStatePayload state = new TableStatePayload(true, 1, "standard", 2, 7, 1, H, "",
                0, false, 2, 1, 1, true, 0, cards, bottom, top, TableStatePayload.PEEK_TOP,
                List.of(H, 1, H), List.of("drew", "played"), "Your turn");
        assertEquals(state, roundTrip(TableStatePayload.CODEC, state));
    }

    /**
     * TableState's write does not clamp, so a 600-card hand written through the CODEC would leave
     * 88 values for the fields after it. The clamp on read is checked on a hand-written side whose
     * headers say 600 and 20 but which holds only what read consumes: 512 entries, 16 slots.
     */
    @Test
    void sideReadClampsListsAt512AndBenchAt16() {
        class_9129 buf = buffer();
        buf.method_10814("Ash");
        buf.method_10814("uuid-a");
        buf.method_10804(600);
        for (int i = 0; i < 512; i++) {
            buf.method_10804(i % 2);
        }
        for (int v : new int[] {600, 60, 6, 0, 0}) { // handCount, deck, prizes, no discard or lost
            buf.method_10804(v);
        }
        Slot slot = new Slot(List.of(H), List.of(), 10, 70, 0, false);
        slot.write(buf);
        buf.method_10804(20);
        for (int i = 0; i < 16; i++) {
            slot.write(buf);
        }
        buf.method_52964(true);
        buf.method_10804(3);
        buf.method_10804(1);
        buf.method_52964(true);
        Side side = Side.read(buf);
        assertEquals(0, buf.readableBytes(), "bytes left unread");
        List<Integer> hand = IntStream.range(0, 512).mapToObj(i -> i % 2 - 1).toList();
        assertEquals(new Side("Ash", "uuid-a", hand, 600, 60, 6, List.of(), List.of(), slot,
                Collections.nCopies(16, slot), true, 3, 1, true), side);
    }
}
