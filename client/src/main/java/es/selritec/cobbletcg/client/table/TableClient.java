/*
 * Keeps the latest table state from the server, opens the table screen when that state says the
 * table is open, and forwards player actions to the server. state is static and shared by every
 * caller; it is null before the first state arrives and after clear.
 */
package es.selritec.cobbletcg.client.table;

import es.selritec.cobbletcg.client.CobbleTCGClient;
import es.selritec.cobbletcg.protocol.TableActionPayload;
import es.selritec.cobbletcg.protocol.TableStatePayload;

import net.minecraft.class_310;

/**
 * Client-side holder of the last table state received from the server.
 */
public final class TableClient {
    private TableClient() {}

    private static TableStatePayload state;

    public static TableStatePayload state() {
        return state;
    }

    public static void clear() {
        state = null;
    }

    /** Stores the state and opens the table screen when the table is open and not already shown. */
    public static void onState(class_310 client, TableStatePayload payload) {
        // Every update is stored, even while the screen is already shown, which is how an open
        // screen sees new state.
        state = payload;
        // The check keeps each update from replacing the current table screen with a new one.
        if (payload.open() && !(client.field_1755 instanceof TableScreen)) {
            client.method_1507(new TableScreen());
        }
    }

    /**
     * Send an action to the server, if it accepts table actions. {@code force}
     * is passed along with the action.
     */
    static void send(TableActionPayload.Action action, boolean force, int... args) {
        // Actions are dropped without notice when the server does not accept the payload type.
        if (CobbleTCGClient.canSend(TableActionPayload.TYPE)) {
            CobbleTCGClient.send(TableActionPayload.of(action, force, args));
        }
    }

    /**
     * Shorthand with force set to false.
     */
    static void send(TableActionPayload.Action action, int... args) {
        send(action, false, args);
    }
}
