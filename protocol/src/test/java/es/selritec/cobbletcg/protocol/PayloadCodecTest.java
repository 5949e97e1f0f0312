/*
 * Writes each payload through its CODEC into a class_9129 and reads it back: every field must come
 * back equal and the buffer must be consumed to the last byte. Lists over their cap are cut to it
 * on write, count included (OpenPack 512 cards, ClientTexts 1024 entries, TableAction 8 args,
 * TableState's log its newest 512 lines); HIDDEN survives TableState's int lists; counts in the stream over a cap are read as the cap
 * (the three above, TableState's int lists at 512 and bench at 16). Also TableActionPayload's
 * actionEnum and arg on bad input.
 */
package es.selritec.cobbletcg.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.selritec.cobbletcg.protocol.TableStatePayload.CardInfo;
import es.selritec.cobbletcg.protocol.TableStatePayload.Side;
import es.selritec.cobbletcg.protocol.TableStatePayload.Slot;
import io.netty.buffer.ByteBuf;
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

/**
 * Each test builds payloads, or raw streams, and checks what the codecs read back. wrap puts every
 * raw Netty buffer into the class_9129 that the codecs take. encoded keeps the written bytes so
 * that two encodings can be compared. roundTrip decodes from that same buffer and fails if any
 * byte is left over. card(i) gives distinct, numbered cards, so lists of them show lost, reordered
 * or duplicated entries. The last test writes streams by hand through the buffer's own write
 * methods, in the field order the decoders expect, so one buffer is read by four decoders in turn.
 */
class PayloadCodecTest {
    private static final int H = TableStatePayload.HIDDEN;

    private static class_9129 wrap(ByteBuf raw) {
        return new class_9129(raw, class_5455.field_40585);
    }

    /**
     * Netty's ByteBuf equality compares readable bytes, so two results of this method can be
     * compared directly with assertEquals.
     */
    private static <T> ByteBuf encoded(class_9139<class_9129, T> codec, T value) {
        ByteBuf raw = Unpooled.buffer();
        codec.encode(wrap(raw), value);
        return raw;
    }

    /**
     * The value is read from the very buffer it was written to, so the leftover check catches a
     * decoder that reads fewer bytes than the encoder wrote.
     */
    private static <T> T roundTrip(class_9139<class_9129, T> codec, T value) {
        ByteBuf raw = encoded(codec, value);
        T read = codec.decode(wrap(raw));
        assertEquals(0, raw.readableBytes(), "bytes left unread");
        return read;
    }

    /**
     * Every text field and both small ints change with i, so a swapped or repeated card fails
     * equality; the artist holds a non-ASCII character, which UTF-8 writes in two bytes.
     */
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
    void openPackWritesFirst512Cards() {
        // 600 cards, 88 past the cap, so the expected value is the first 512 of the same list.
        List<CardView> cards = IntStream.range(0, 600).mapToObj(PayloadCodecTest::card).toList();
        OpenPackPayload pack = new OpenPackPayload(42, "sv1", "Scarlet", "logo.png", 9, cards);
        OpenPackPayload cut = new OpenPackPayload(42, "sv1", "Scarlet", "logo.png", 9,
                cards.subList(0, 512));
        assertEquals(cut, roundTrip(OpenPackPayload.CODEC, pack));
        // Byte for byte the 512-card pack, so the count written is cut as well.
        assertEquals(encoded(OpenPackPayload.CODEC, cut), encoded(OpenPackPayload.CODEC, pack));
    }

    @Test
    void clientTextsWriteFirst1024EntriesInOrder() {
        Map<String, String> texts = new LinkedHashMap<>();
        // Keys go in from key.1100 down to key.1, the reverse of numeric order, so the first 1024
        // in insertion order are key.1100 to key.77; a codec that sorted or rehashed would fail
        // the list comparison.
        for (int i = 1100; i > 0; i--) {
            texts.put("key." + i, "text " + i);
        }
        ClientTextsPayload read = roundTrip(ClientTextsPayload.CODEC, new ClientTextsPayload(texts));
        assertEquals(new ArrayList<>(texts.entrySet()).subList(0, 1024),
                new ArrayList<>(read.texts().entrySet()));
    }

    @Test
    void tableActionWritesFirst8ArgsAndFallsBackOnBadInput() {
        // HIDDEN and both int extremes sit among the first 8, so they must survive the write
        // unchanged; the last two values are the ones cut.
        int[] args = {H, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 5, 6, 7, 8, 9, 10};
        TableActionPayload read = roundTrip(TableActionPayload.CODEC,
                TableActionPayload.of(TableActionPayload.Action.MOVE, true, args));
        assertEquals(TableActionPayload.Action.MOVE, read.actionEnum());
        assertTrue(read.force());
        assertArrayEquals(Arrays.copyOf(args, 8), read.args());
        assertEquals(Integer.MIN_VALUE, read.arg(2));
        // Index 8 is past the 8 kept args and -1 is below them; both give 0 rather than throwing.
        assertEquals(0, read.arg(8));
        assertEquals(0, read.arg(-1));
        // An action index one past the last constant, and -1, both give a null actionEnum.
        assertNull(new TableActionPayload(TableActionPayload.Action.values().length, args, false)
                .actionEnum());
        assertNull(new TableActionPayload(-1, args, false).actionEnum());
    }

    @Test
    void tableStateRoundTripKeepsHidden() {
        // HIDDEN appears in both of the slot's int lists, in the hand and in the top-level int
        // list, so each list's encoding must carry it through.
        Slot active = new Slot(List.of(3, H), List.of(H, 0), 30, 120, 0b1010, true);
        Slot benched = new Slot(List.of(H), List.of(), 0, 60, 0, false);
        Side bottom = new Side("Ash", "uuid-a", List.of(H, 0, H), 3, 40, 6, List.of(H, 2),
                List.of(1), active, List.of(benched, benched), true, 1, 2, true);
        Side top = new Side("Gary", "uuid-b", List.of(), 5, 33, 4, List.of(), List.of(), benched,
                List.of(), false, 0, 0, false);
        List<CardInfo> cards = List.of(new CardInfo(card(1), TableStatePayload.POKEMON
                | TableStatePayload.BASIC, 60, ""), new CardInfo(card(2), 4, 0, "Pichu"));
        TableStatePayload state = new TableStatePayload(true, 1, "standard", 2, 7, 1, H, "",
                0, false, 2, 1, 1, true, 0, cards, bottom, top, TableStatePayload.PEEK_TOP,
                List.of(H, 1, H), List.of("drew", "played"), "Your turn");
        assertEquals(state, roundTrip(TableStatePayload.CODEC, state));

        // A log past 512 lines: its newest 512 come back and the toast after them.
        List<String> log = IntStream.range(0, 600).mapToObj(i -> "line " + i).toList();
        TableStatePayload longLog = new TableStatePayload(true, 1, "standard", 2, 7, 1, H, "",
                0, false, 2, 1, 1, true, 0, cards, bottom, top, TableStatePayload.PEEK_TOP,
                List.of(), log, "Your turn");
        TableStatePayload read = roundTrip(TableStatePayload.CODEC, longLog);
        // The newest 512 of 600 lines are indices 88 to 599.
        assertEquals(log.subList(88, 600), read.log());
        // The toast is written after the log, so reading it intact shows the stream stays aligned
        // after the cut.
        assertEquals("Your turn", read.toast());
    }

    /** Hand-written streams: each count passes its cap, the items that follow stop at the cap. */
    @Test
    void readTakesCountsOverTheCapAsTheCap() {
        ByteBuf raw = Unpooled.buffer();
        class_9129 buf = wrap(raw);
        // The action index and force flag, then an arg count of 100 where the cap is 8, with only
        // 8 args after it; a reader that trusted the count would run past them.
        buf.method_10804(3).method_52964(false).method_10804(100);
        for (int i = 0; i < 8; i++) {
            buf.method_53002(i);
        }
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7}, TableActionPayload.CODEC.decode(buf).args());
        // A count of 5000 against the 1024 cap, followed by exactly 1024 entries.
        buf.method_10804(5000);
        for (int i = 0; i < 1024; i++) {
            buf.method_10814("k" + i).method_10814("v");
        }
        assertEquals(1024, ClientTextsPayload.CODEC.decode(buf).texts().size());
        // The OpenPack header fields, with placeholder values, ahead of a card count of 600 that
        // is followed by 512 cards.
        buf.method_10804(1).method_10814("").method_10814("").method_10814("").method_10804(0);
        buf.method_10804(600);
        for (int i = 0; i < 512; i++) {
            card(i).write(buf);
        }
        assertEquals(512, OpenPackPayload.CODEC.decode(buf).cards().size());

        // A Side with a hand count of 600 and 512 entries. The entries are written as 0 and 1 but
        // expected back as -1 and 0, so each entry is stored one above its value.
        buf.method_10814("Ash").method_10814("uuid-a").method_10804(600);
        for (int i = 0; i < 512; i++) {
            buf.method_10804(i % 2);
        }
        // Here 600, 60 and 6 are plain fields that come back unchanged, since only counts are
        // capped; the two zeros are the empty list counts.
        buf.method_10804(600).method_10804(60).method_10804(6).method_10804(0).method_10804(0);
        Slot slot = new Slot(List.of(H), List.of(), 10, 70, 0, false);
        slot.write(buf);
        // A bench count of 20 against the cap of 16, with 16 slots after it.
        buf.method_10804(20);
        for (int i = 0; i < 16; i++) {
            slot.write(buf);
        }
        buf.method_52964(true).method_10804(3).method_10804(1).method_52964(true);
        List<Integer> hand = IntStream.range(0, 512).mapToObj(i -> i % 2 - 1).toList();
        assertEquals(new Side("Ash", "uuid-a", hand, 600, 60, 6, List.of(), List.of(), slot,
                Collections.nCopies(16, slot), true, 3, 1, true), Side.read(buf));
        // Nothing left over means that every decoder above stopped right after the capped items.
        assertEquals(0, raw.readableBytes(), "bytes left unread");
    }
}
