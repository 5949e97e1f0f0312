/*
 * Tests ImageCache through the real ClientConfig and Fabric platform. The mod starts once in a
 * temporary game dir whose client.json allows only 127.0.0.1, with 64-pixel thumbnails, two HD
 * images and a 64 MB disk cache. Each test serves its PNGs from a fresh CardImageHost and begins
 * with a cleared cache; uploads are drained from the client thread's queue while polling.
 */
package es.selritec.cobbletcg.client.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.selritec.cobbletcg.client.CobbleTCGClient;
import es.selritec.cobbletcg.client.fabric.CobbleTCGClientFabric;
import es.selritec.cobbletcg.client.image.ImageCache.Kind;
import es.selritec.cobbletcg.client.image.ImageCache.Texture;
import es.selritec.cobbletcg.protocol.fabric.TcgProtocolFabric;
import es.selritec.cobbletcg.stubs.CardImageHost;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_310;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageCacheTest {

    /**
     * Static because the mod starts once for the whole class; the disk cache under it, unlike the
     * in-memory pools, survives from test to test.
     */
    @TempDir
    static Path game;
    @TempDir
    Path images;
    private CardImageHost host;

    @BeforeAll
    static void startMod() throws IOException {
        Path json = game.resolve("config/CobbleTCG/client.json");
        Files.createDirectories(json.getParent());
        // thumbnailWidth 64 sets the thumb size checked below, maxHdImages 2 is the HD pool limit
        // the eviction test runs past, and 64 MB is the disk budget the trim test overfills.
        Files.writeString(json, "{\"allowedHosts\": [\"127.0.0.1\"], \"thumbnailWidth\": 64,"
                + " \"maxHdImages\": 2, \"diskCacheMb\": 64}");
        System.setProperty("stubs.gameDir", game.toString());
        new TcgProtocolFabric().onInitialize();
        new CobbleTCGClientFabric().onInitializeClient();
    }

    @BeforeEach
    void serve() throws IOException {
        host = CardImageHost.start(images);
        // Clearing forgets keys that loaded or failed in an earlier test, so each get here starts
        // a new load.
        ImageCache.get().clear();
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void loadsThumbAndHdOnTheClientThread() throws Exception {
        String url = png("full.png", 200, 280);
        // The first get finds nothing and starts the load.
        assertNull(ImageCache.get().get(url, Kind.THUMB));
        Thread.sleep(300);
        // Even if the worker finished within 300 ms, its upload waits on the client thread until
        // runTasks, so the texture must still be missing.
        assertNull(ImageCache.get().get(url, Kind.THUMB), "uploaded before the client thread ran");
        Texture thumb = await(url, Kind.THUMB);
        // THUMB caps the width at 64: h = round(280 * 64 / 200) = round(89.6) = 90.
        assertEquals(List.of(64, 90), List.of(thumb.width(), thumb.height()));
        Texture hd = await(url, Kind.HD);
        // HD has no width cap, so the 200 by 280 source keeps its size.
        assertEquals(List.of(200, 280), List.of(hd.width(), hd.height()));
        class_1043 texture = (class_1043) textures().method_4619(hd.id());
        // scale swaps red and blue. From ARGB 0xFFFF0000, alpha and green stay as 0xFF000000, blue
        // 0x00 moves up and red 0xFF moves down, giving 0xFF0000FF.
        assertEquals(0xFF0000FF, texture.method_4525().method_4315(10, 10)); // opaque red as ABGR
    }

    @Test
    void badUrlsFail() throws Exception {
        png("elsewhere.png", 20, 28);
        Files.writeString(images.resolve("text.png"), "not an image");
        // Each url fails for its own reason. localhost is not in allowedHosts, missing.png answers
        // an HTTP error, text.png does not decode, the url is empty, or the port is malformed.
        // allowedUri turns down the first, fourth and fifth before any worker runs.
        for (String url : List.of("http://localhost:" + host.port() + "/elsewhere.png", host.url("missing.png"),
                host.url("text.png"), "", "http://127.0.0.1:bad/")) {
            await(url, Kind.THUMB);
            assertTrue(ImageCache.get().hasFailed(url, Kind.THUMB), url);
        }
    }

    @Test
    void secondCacheReadsTheDiskWithTheServerStopped() throws Exception {
        String url = png("restart.png", 20, 28);
        // The HD load downloads the bytes, and because they decode they are stored under the
        // SHA-256 of the url.
        assertNotNull(await(url, Kind.HD));
        host.stop();
        // init replaces the cache and shuts the old one down; with the server gone, the new cache
        // can only load from the disk file.
        ImageCache.init(CobbleTCGClient.config());
        assertNotNull(await(url, Kind.HD));
    }

    @Test
    void diskBudgetRemovesTheOldestFile() throws Exception {
        Path dir = CobbleTCGClient.platform().gameDir().resolve("cobbletcg/cache");
        Files.createDirectories(dir);
        long now = System.currentTimeMillis();
        Path[] big = new Path[3];
        for (int i = 0; i < 3; i++) {
            big[i] = dir.resolve("big" + i);
            try (RandomAccessFile file = new RandomAccessFile(big[i].toFile(), "rw")) {
                file.setLength(30L << 20); // sparse: 90 MB against the 64 MB budget
            }
            // The files were modified 3, 2 and 1 hours ago, so big0 is the oldest. The trim finds
            // about 90 MB against the 67,108,864-byte budget. Deleting big0 leaves about 60 MB,
            // which is under the budget, so trimming stops there and the newer two stay.
            Files.setLastModifiedTime(big[i], FileTime.fromMillis(now - (3 - i) * 3_600_000L));
        }
        // The png is new, so it is downloaded and stored, and storing it is what runs the trim.
        assertNotNull(await(png("budget.png", 20, 28), Kind.THUMB));
        assertFalse(Files.exists(big[0]));
        assertTrue(Files.exists(big[1]) && Files.exists(big[2]));
    }

    @Test
    void memoryLimitReleasesTheLeastRecentlyUsed() throws Exception {
        Texture first = await(png("a.png", 10, 14), Kind.HD);
        Texture second = await(png("b.png", 10, 14), Kind.HD);
        // Touching a.png moves it to the newest end of the access-ordered HD pool, leaving b.png
        // as the eldest.
        ImageCache.get().get(host.url("a.png"), Kind.HD);
        // The third upload makes three HD textures against a limit of two, so the eldest, b.png,
        // is released.
        Texture third = await(png("c.png", 10, 14), Kind.HD);
        assertNull(textures().method_4619(second.id()));
        assertNotNull(textures().method_4619(first.id()));
        assertNotNull(textures().method_4619(third.id()));
    }

    @Test
    void mediumImagesPastTheHdLimitStayLoaded() throws Exception {
        Texture[] medium = new Texture[3];
        // MEDIUM counts in the small pool, whose limit is maxThumbnails, so three stay even though
        // the HD limit is two.
        for (int i = 0; i < 3; i++) medium[i] = await(png("m" + i + ".png", 10, 14), Kind.MEDIUM);
        for (Texture texture : medium) assertNotNull(textures().method_4619(texture.id()));
    }

    @Test
    void clearDropsTexturesAndLateLoads() throws Exception {
        Texture loaded = await(png("cleared.png", 10, 14), Kind.THUMB);
        String late = png("late.png", 10, 14);
        // prefetch queues the load under the current generation.
        ImageCache.get().prefetch(late, Kind.THUMB);
        // clear bumps the generation, so the late load is dropped either when its worker starts or
        // when its upload runs.
        ImageCache.get().clear();
        assertNull(textures().method_4619(loaded.id()));
        Thread.sleep(300);
        class_310.method_1551().runTasks();
        // This get starts a fresh load, but that upload cannot have run yet, so null shows the
        // earlier load brought nothing back.
        assertNull(ImageCache.get().get(late, Kind.THUMB));
    }

    /** Writes an opaque red PNG into the served folder and answers its url. */
    private String png(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            // 0xFFFF0000 is opaque red in the ARGB form that setRGB takes.
            for (int x = 0; x < width; x++) image.setRGB(x, y, 0xFFFF0000);
        }
        ImageIO.write(image, "png", images.resolve(name).toFile());
        return host.url(name);
    }

    /** Runs the client thread's tasks until the texture is in or failed, for up to 5 s. */
    private static Texture await(String url, Kind kind) throws InterruptedException {
        // Tasks run before each get so that an upload queued by a worker lands; the first get also
        // starts the load.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            class_310.method_1551().runTasks();
            Texture texture = ImageCache.get().get(url, kind);
            // A failed load returns null at once instead of polling out the five seconds.
            if (texture != null || ImageCache.get().hasFailed(url, kind)) return texture;
        }
        // A timeout also gives null; callers that expect a texture assert on it.
        return null;
    }

    private static class_1060 textures() {
        return class_310.method_1551().method_1531();
    }
}
