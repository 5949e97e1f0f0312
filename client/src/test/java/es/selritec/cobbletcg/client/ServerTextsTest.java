/*
 * Job 2, server texts: after a ClientTextsPayload a key the server sent resolves to its JSON text
 * with %name% filled, a value with quotes in it stays literal text, and any other key resolves to
 * the English lang text with the values in order; a disconnect drops what the server sent. Then the
 * rules under it: a new payload replaces the whole table, and a text that does not parse falls back
 * to the lang.
 */
package es.selritec.cobbletcg.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import es.selritec.cobbletcg.protocol.ClientTextsPayload;

import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerTextsTest {

    @TempDir
    Path game;
    private ModHarness h;

    @BeforeEach
    void start() throws Exception {
        h = ModHarness.start(game, null);
    }

    @Test
    void serverTextsFillValuesUntilDisconnect() {
        texts(Map.of("viewer.artist", "{\"text\":\"Art: %artist% for %player%\",\"color\":\"gold\"}"));
        assertEquals("Art: Ken for Ash", text("viewer.artist", "artist", "Ken", "player", "Ash"));
        String sly = "x\"},{\"text\":\"evil\"}]";
        assertEquals("Art: " + sly + " for \\", text("viewer.artist", "artist", sly, "player", "\\"));
        assertEquals("Ash's discard pile (7)", text("table.list.discard", "player", "Ash", "count", 7));

        ClientPlayNetworking.disconnect();
        ModHarness.MC.runTasks();
        assertEquals("Illustrator: Ken", text("viewer.artist", "artist", "Ken"));
    }

    @Test
    void aNewPayloadReplacesTheWholeTable() {
        texts(Map.of("viewer.close", "\"Shut\"", "viewer.back", "\"Return\""));
        assertEquals("Shut", text("viewer.close"));
        texts(Map.of("viewer.close", "\"Leave\""));
        assertEquals("Leave", text("viewer.close"));
        assertEquals("Back", text("viewer.back"));
    }

    @Test
    void aTextThatDoesNotParseFallsBackToTheLang() {
        texts(Map.of("viewer.close", "{\"text\": \"Shut\"", "viewer.back", "null"));
        assertEquals("Close", text("viewer.close"));
        assertEquals("Back", text("viewer.back"));
    }

    private void texts(Map<String, String> texts) {
        h.receive(ClientTextsPayload.CODEC, new ClientTextsPayload(texts));
    }

    private static String text(String key, Object... values) {
        return ClientTexts.get(key, values).getString();
    }
}
