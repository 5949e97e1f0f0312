/*
 * Snapshots a whole card table for one viewer. It holds game status fields, a card list, two Sides
 * built from Slots, a peek list, a log and a toast. write and read walk the fields in identical
 * order, nesting the CardInfo, Side and Slot encoders. Every int list passes through writeInts and
 * readInts with a +1 shift so HIDDEN survives. On read, lists are clamped at 512 entries and
 * benches at 16; on write, the log keeps its newest 512 lines.
 */
package es.selritec.cobbletcg.protocol;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TableStatePayload(
        boolean open, int role, String format, int phase, int turn, int current,
        int winner, String endReason, int winClaim, boolean suddenDeath,
        int stadium, int stadiumBy, int coin, boolean coinHeads, int coinBy,
        List<CardInfo> cards, Side bottom, Side top, int peekKind, List<Integer> peek,
        List<String> log, String toast) implements class_8710 {

    public static final class_8710.class_9154<TableStatePayload> TYPE =
            new class_8710.class_9154<>(TcgProtocol.id("table_state"));

    public static final class_9139<class_9129, TableStatePayload> CODEC = class_8710.method_56484(
            (payload, buf) -> payload.write(buf),
            TableStatePayload::read);

    /**
     * Values carried in role.
     */
    public static final int ROLE_PLAYER = 0;
    public static final int ROLE_SPECTATOR = 1;
    public static final int ROLE_JUDGE = 2;

    /**
     * Values carried in peekKind, describing what the peek list holds.
     */
    public static final int PEEK_NONE = 0;
    public static final int PEEK_SEARCH = 1;
    public static final int PEEK_TOP = 2;

    public static final int HIDDEN = -1;

    /**
     * Bit flags combined into CardInfo.flags. Each is a distinct power of two, so POKEMON and
     * BASIC together make 3.
     */
    public static final int POKEMON = 1;
    public static final int BASIC = 2;
    public static final int ENERGY = 4;
    public static final int TRAINER = 8;
    public static final int STADIUM = 16;
    public static final int ATTACHABLE = 32;

    public record CardInfo(CardView view, int flags, int hp, String evolvesFrom) {

        public boolean is(int flag) {
            // True if any bit of flag is set, so a mask such as POKEMON | ENERGY asks for either,
            // not both.
            return (flags & flag) != 0;
        }

        void write(class_2540 buf) {
            view.write(buf);
            buf.method_10804(flags);
            buf.method_10804(hp);
            buf.method_10814(evolvesFrom);
        }

        static CardInfo read(class_2540 buf) {
            return new CardInfo(CardView.read(buf), buf.method_10816(), buf.method_10816(),
                    buf.method_19772());
        }
    }

    public record Slot(List<Integer> stack, List<Integer> attached, int damage, int hp,
                       int conditions, boolean faceDown) {

        public boolean isEmpty() {
            return stack.isEmpty();
        }

        public int top() {
            // The last element is the top. An empty stack reports HIDDEN instead of throwing.
            return stack.isEmpty() ? HIDDEN : stack.get(stack.size() - 1);
        }

        public boolean has(int condition) {
            // conditions is a bitset indexed by condition number; condition 3 tests bit 1 << 3 =
            // 8.
            return (conditions & (1 << condition)) != 0;
        }

        void write(class_2540 buf) {
            // Both lists go through the shifted encoding, so HIDDEN entries in stack or attached
            // survive.
            writeInts(buf, stack);
            writeInts(buf, attached);
            buf.method_10804(damage);
            buf.method_10804(hp);
            buf.method_10804(conditions);
            buf.method_52964(faceDown);
        }

        static Slot read(class_2540 buf) {
            return new Slot(readInts(buf), readInts(buf), buf.method_10816(), buf.method_10816(),
                    buf.method_10816(), buf.readBoolean());
        }
    }

    public record Side(String name, String uuid, List<Integer> hand, int handCount, int deck,
                       int prizes, List<Integer> discard, List<Integer> lost, Slot active,
                       List<Slot> bench, boolean ready, int extraDraws, int mulligans,
                       boolean online) {

        public Slot slot(int index) {
            // A negative index picks active, and 0 upward indexes the bench. Anything past the
            // bench gives null: slot(-1) is active, and slot(2) on a two-slot bench is null.
            return index < 0 ? active
                    : index < bench.size() ? bench.get(index) : null;
        }

        void write(class_2540 buf) {
            buf.method_10814(name);
            buf.method_10814(uuid);
            writeInts(buf, hand);
            buf.method_10804(handCount);
            buf.method_10804(deck);
            buf.method_10804(prizes);
            writeInts(buf, discard);
            writeInts(buf, lost);
            active.write(buf);
            // Slot has no length prefix of its own, so the bench count is written before the
            // slots.
            buf.method_10804(bench.size());
            for (Slot slot : bench) {
                slot.write(buf);
            }
            buf.method_52964(ready);
            buf.method_10804(extraDraws);
            buf.method_10804(mulligans);
            buf.method_52964(online);
        }

        static Side read(class_2540 buf) {
            String name = buf.method_19772();
            String uuid = buf.method_19772();
            List<Integer> hand = readInts(buf);
            int handCount = buf.method_10816();
            int deck = buf.method_10816();
            int prizes = buf.method_10816();
            List<Integer> discard = readInts(buf);
            List<Integer> lost = readInts(buf);
            Slot active = Slot.read(buf);
            // Bench length from the stream is clamped at 16 before presizing.
            int benchSize = Math.min(buf.method_10816(), 16);
            List<Slot> bench = new ArrayList<>(benchSize);
            for (int i = 0; i < benchSize; i++) {
                bench.add(Slot.read(buf));
            }
            // The last four fields are read inside the constructor call. Left-to-right evaluation
            // keeps them after the bench, as write placed them.
            return new Side(name, uuid, hand, handCount, deck, prizes, discard, lost, active, bench,
                    buf.readBoolean(), buf.method_10816(), buf.method_10816(), buf.readBoolean());
        }
    }

    public CardInfo card(int index) {
        // Any index outside the list, HIDDEN included, gives null.
        return index >= 0 && index < cards.size() ? cards.get(index) : null;
    }

    public Side side(int side) {
        // 0 selects bottom, 1 selects top, and any other value gives null.
        return side == 0 ? bottom : side == 1 ? top : null;
    }

    private void write(class_9129 buf) {
        // Each step here has a counterpart in read at the same position; moving one breaks
        // decoding of everything after it.
        buf.method_52964(open);
        buf.method_10804(role);
        buf.method_10814(format);
        buf.method_10804(phase);
        buf.method_10804(turn);
        buf.method_10804(current);
        buf.method_10804(winner);
        buf.method_10814(endReason);
        buf.method_10804(winClaim);
        buf.method_52964(suddenDeath);
        buf.method_10804(stadium);
        buf.method_10804(stadiumBy);
        buf.method_10804(coin);
        buf.method_52964(coinHeads);
        buf.method_10804(coinBy);
        // The card list goes before both sides.
        buf.method_10804(cards.size());
        for (CardInfo card : cards) {
            card.write(buf);
        }
        bottom.write(buf);
        top.write(buf);
        buf.method_10804(peekKind);
        writeInts(buf, peek);
        // Only the newest 512 lines go out, so the count matches what read takes.
        List<String> sent = log.subList(Math.max(0, log.size() - 512), log.size());
        buf.method_10804(sent.size());
        for (String line : sent) {
            buf.method_10814(line);
        }
        buf.method_10814(toast);
    }

    private static TableStatePayload read(class_9129 buf) {
        boolean open = buf.readBoolean();
        int role = buf.method_10816();
        String format = buf.method_19772();
        int phase = buf.method_10816();
        int turn = buf.method_10816();
        int current = buf.method_10816();
        int winner = buf.method_10816();
        String endReason = buf.method_19772();
        int winClaim = buf.method_10816();
        boolean suddenDeath = buf.readBoolean();
        int stadium = buf.method_10816();
        int stadiumBy = buf.method_10816();
        int coin = buf.method_10816();
        boolean coinHeads = buf.readBoolean();
        int coinBy = buf.method_10816();
        // The card count is clamped at 512 before the list is presized.
        int cardCount = Math.min(buf.method_10816(), 512);
        List<CardInfo> cards = new ArrayList<>(cardCount);
        for (int i = 0; i < cardCount; i++) {
            cards.add(CardInfo.read(buf));
        }
        Side bottom = Side.read(buf);
        Side top = Side.read(buf);
        int peekKind = buf.method_10816();
        List<Integer> peek = readInts(buf);
        int logSize = Math.min(buf.method_10816(), 512);
        List<String> log = new ArrayList<>(logSize);
        for (int i = 0; i < logSize; i++) {
            log.add(buf.method_19772());
        }
        String toast = buf.method_19772();
        return new TableStatePayload(open, role, format, phase, turn, current, winner, endReason,
                winClaim, suddenDeath, stadium, stadiumBy, coin, coinHeads, coinBy, cards,
                bottom, top, peekKind, peek, log, toast);
    }

    // Values are shifted by one so that HIDDEN (-1) fits in an unsigned varint.
    private static void writeInts(class_2540 buf, List<Integer> values) {
        buf.method_10804(values.size());
        for (int value : values) {
            // HIDDEN becomes 0 and 0 becomes 1, so no negative number reaches the varint.
            buf.method_10804(value + 1);
        }
    }

    private static List<Integer> readInts(class_2540 buf) {
        // Clamped at 512 entries, like the other list counts.
        int size = Math.min(buf.method_10816(), 512);
        List<Integer> out = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Undoes the shift, turning a stored 0 back into HIDDEN.
            out.add(buf.method_10816() - 1);
        }
        return out;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
