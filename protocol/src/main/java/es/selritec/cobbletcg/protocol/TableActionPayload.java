/*
 * Encodes one table action as an action ordinal, a force flag and up to MAX_ARGS int arguments.
 * Callers build it from the Action enum through of. The receiver turns the ordinal back with
 * actionEnum and fetches arguments with arg. Both return a fallback on bad input instead of
 * throwing.
 */
package es.selritec.cobbletcg.protocol;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TableActionPayload(int action, int[] args, boolean force) implements class_8710 {

    public static final class_8710.class_9154<TableActionPayload> TYPE =
            new class_8710.class_9154<>(TcgProtocol.id("table_action"));

    public static final class_9139<class_9129, TableActionPayload> CODEC = class_8710.method_56484(
            (payload, buf) -> payload.write(buf),
            TableActionPayload::read);

    private static final int MAX_ARGS = 8;

    public enum Zone {
        HAND,
        DECK,
        DECK_BOTTOM,
        DISCARD,
        LOST,
        PRIZES
    }

    public enum Action {
        READY,
        DRAW_EXTRA,
        END_TURN,
        DRAW,
        SHUFFLE,
        MILL,
        HAND_TO_DECK,
        DISCARD_HAND,
        MOVE,
        SHUFFLE_IN,
        BENCH,
        PLAY_ONTO,
        PLAY_STADIUM,
        DISCARD_STADIUM,
        PLAY_TRAINER,
        REVEAL,
        DAMAGE,
        CLEAR_DAMAGE,
        CONDITION,
        CLEAR_CONDITIONS,
        SWAP,
        MOVE_BENCH,
        KNOCK_OUT,
        PICK_UP,
        SHUFFLE_SLOT_IN,
        DEVOLVE,
        DETACH,
        MOVE_ATTACHED,
        TAKE_PRIZE,
        FLIP_COIN,
        CONCEDE,
        CLAIM_WIN,
        CONFIRM_CLAIM,
        DENY_CLAIM,
        SEARCH_DECK,
        LOOK_TOP,
        CLOSE_PEEK,
        CLOSE;

        /**
         * Cached once because values() builds a new array on every call.
         */
        private static final Action[] VALUES = values();

        public static Action byOrdinal(int ordinal) {
            // Unknown ordinals give null rather than an exception, so callers of actionEnum must
            // check for null.
            return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : null;
        }
    }

    public static TableActionPayload of(Action action, boolean force, int... args) {
        // The ordinal is what goes on the wire. Inserting or reordering Action constants changes
        // which action the other end decodes.
        return new TableActionPayload(action.ordinal(), args, force);
    }

    public Action actionEnum() {
        return Action.byOrdinal(action);
    }

    public int arg(int i) {
        // Absent arguments read as 0; a payload sent with two args returns 0 for arg(5) and for
        // arg(-1).
        return i >= 0 && i < args.length ? args[i] : 0;
    }

    private void write(class_9129 buf) {
        buf.method_10804(action);
        buf.method_52964(force);
        // Arguments past MAX_ARGS are dropped, and the count written equals the ints that follow.
        int size = Math.min(args.length, MAX_ARGS);
        buf.method_10804(size);
        for (int i = 0; i < size; i++) {
            // Each argument is a fixed-width int, read back with readInt, so negative values need
            // no shifting here.
            buf.method_53002(args[i]);
        }
    }

    private static TableActionPayload read(class_9129 buf) {
        int action = buf.method_10816();
        boolean force = buf.readBoolean();
        int size = Math.min(buf.method_10816(), MAX_ARGS);
        int[] args = new int[size];
        for (int i = 0; i < size; i++) {
            args[i] = buf.readInt();
        }
        return new TableActionPayload(action, args, force);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
