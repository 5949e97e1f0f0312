/*
 * Job 7, disconnect and stop: a disconnect releases the loaded card textures from the texture
 * manager and drops the server's texts and the table state; stopping the client shuts the image
 * cache down, so a url asked for afterwards never loads.
 */
package es.selritec.cobbletcg.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import es.selritec.cobbletcg.client.image.ImageCache;
import es.selritec.cobbletcg.client.table.TableClient;
import es.selritec.cobbletcg.protocol.ClientTextsPayload;
import es.selritec.cobbletcg.protocol.TableStatePayload;
import es.selritec.cobbletcg.protocol.TableStatePayload.Side;
import es.selritec.cobbletcg.protocol.TableStatePayload.Slot;
import es.selritec.cobbletcg.stubs.CardImageHost;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test gets a fresh game dir and image folder from JUnit, plus a new image host and harness;
 * only the host is stopped afterwards.
 */
class DisconnectTest {

    @TempDir
    Path game;
    @TempDir
    Path images;
    private CardImageHost host;
    private ModHarness h;

    @BeforeEach
    void start() throws Exception {
        host = CardImageHost.start(images);
        // A blank 20 by 28 ARGB image, every pixel zero, is enough here: the test checks only that
        // a texture gets registered and later released, not what it looks like.
        ImageIO.write(new BufferedImage(20, 28, BufferedImage.TYPE_INT_ARGB), "png", images.resolve("card.png").toFile());
        h = ModHarness.start(game, "{\"allowedHosts\": [\"127.0.0.1\"]}");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void disconnectDropsTexturesTextsAndTable() throws Exception {
        // Polls for up to five seconds; await answers null if the thumb never arrives, which
        // assertNotNull then reports.
        ImageCache.Texture thumb = await(host.url("card.png"), 5000);
        assertNotNull(thumb);
        // The value is a JSON string, so while the server's table is held the key resolves to
        // Shut; after the disconnect the English lang text Close must come back instead.
        h.receive(ClientTextsPayload.CODEC, new ClientTextsPayload(Map.of("viewer.close", "\"Shut\"")));
        Slot empty = new Slot(List.of(), List.of(), 0, 0, 0, false);
        Side side = new Side("Ash", "", List.of(), 0, 0, 0, List.of(), List.of(), empty, List.of(), false, 0, 0, true);
        h.receive(TableStatePayload.CODEC, new TableStatePayload(false, TableStatePayload.ROLE_PLAYER, "standard",
                0, 1, 0, 0, "", 0, false, 0, 0, 0, false, 0, List.of(), side, side, 0, List.of(), List.of(), ""));
        // The table state has to be present before the disconnect, or the null check after it
        // would prove nothing.
        assertNotNull(TableClient.state());

        ClientPlayNetworking.disconnect();
        // Drains the client thread's queue, so any work the disconnect queued there has run before
        // the checks.
        ModHarness.MC.runTasks();
        // Null means the id is no longer registered in the texture manager, as after
        // ImageCache.clear calls method_4615 on every pooled texture.
        assertNull(ModHarness.MC.method_1531().method_4619(thumb.id()));
        assertEquals("Close", ClientTexts.get("viewer.close").getString());
        assertNull(TableClient.state());
    }

    @Test
    void stopShutsTheImageCacheDown() throws Exception {
        // Fires the event the game sends when stopping. Once the workers are shut down, start
        // returns early, so get stays null and the key is never marked failed; the assertion
        // passes only after the full second of polling.
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(ModHarness.MC);
        assertNull(await(host.url("card.png"), 1000));
    }

    /** Runs the client thread's tasks until the thumb of url is in, for up to ms. */
    private static ImageCache.Texture await(String url, long ms) throws InterruptedException {
        ImageCache.Texture thumb = null;
        // Each pass first drains the client thread so a finished download's upload can run, then
        // asks again; the first get also starts the load. Unlike the await of the image cache
        // tests it ignores hasFailed, so a failed url waits out the whole time.
        for (long end = System.currentTimeMillis() + ms; thumb == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ModHarness.MC.runTasks();
            thumb = ImageCache.get().get(url, ImageCache.Kind.THUMB);
        }
        return thumb;
    }
}
