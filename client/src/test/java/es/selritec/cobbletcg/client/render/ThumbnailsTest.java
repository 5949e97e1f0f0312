/*
 * Job 6, item thumbnails: CardThumbnails.render is the body GuiGraphicsMixin injects at the head of
 * the item drawing (the stand-ins weave no mixins, so drawItem calls it as the mixin does and lets
 * the sprite through on false). A card stack keeps its sprite until its THUMB is loaded, then is
 * drawn with its art in the 16-pixel cell; a stack that is no card, and thumbnails
 * off in client.json, keep the sprite.
 */
package es.selritec.cobbletcg.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.selritec.cobbletcg.client.ModHarness;
import es.selritec.cobbletcg.client.image.ImageCache;
import es.selritec.cobbletcg.stubs.CardImageHost;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_332;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThumbnailsTest {

    @TempDir
    Path game;
    @TempDir
    Path images;
    private CardImageHost host;
    private String url;

    @BeforeEach
    void serve() throws Exception {
        host = CardImageHost.start(images);
        ImageIO.write(new BufferedImage(200, 280, BufferedImage.TYPE_INT_ARGB), "png", images.resolve("card.png").toFile());
        url = host.url("card.png");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void cardStackShowsItsArtOnceTheThumbIsLoaded() throws Exception {
        ModHarness h = ModHarness.start(game, "{\"allowedHosts\": [\"127.0.0.1\"]}");
        class_1799 card = stack("card", url);
        assertEquals(List.of("item"), kinds(drawItem(card)), "sprite while the thumb loads");
        List<class_332.Entry> frame = drawItem(card);
        for (long end = System.currentTimeMillis() + 5000; frame.get(0).kind().equals("item"); frame = drawItem(card)) {
            assertTrue(System.currentTimeMillis() < end, "the thumb never loaded");
            h.waitMs(50);
        }
        assertEquals(List.of("blit"), kinds(frame));
        class_332.Entry art = frame.get(0);
        assertEquals(ImageCache.get().get(url, ImageCache.Kind.THUMB).id().toString(), art.text());
        assertEquals(List.of(20f, 36f, 18f), List.of(art.y0(), art.y1(), Math.round(art.centerX() * 10) / 10f));
        assertEquals(16 * 200 / 280f, art.x1() - art.x0(), 0.2);
    }

    @Test
    void stacksThatAreNoCardKeepTheSprite() throws Exception {
        ModHarness.start(game, "{\"allowedHosts\": [\"127.0.0.1\"]}");
        awaitThumb();
        class_1799 plain = new class_1799(new class_1792(), 1);
        for (class_1799 stack : List.of(plain, stack("pack", url))) {
            assertEquals(List.of("item"), kinds(drawItem(stack)));
        }
    }

    @Test
    void thumbnailsOffKeepTheSprite() throws Exception {
        ModHarness.start(game, "{\"allowedHosts\": [\"127.0.0.1\"], \"thumbnails\": false}");
        awaitThumb();
        assertEquals(List.of("item"), kinds(drawItem(stack("card", url))));
    }

    /** The item drawing with GuiGraphicsMixin's head hook: card art, or the sprite when it returns false. */
    private static List<class_332.Entry> drawItem(class_1799 stack) {
        class_332 g = new class_332(ModHarness.MC);
        if (!CardThumbnails.render(g, stack, 10, 20, 0)) g.method_51427(stack, 10, 20);
        return g.frame();
    }

    private static List<String> kinds(List<class_332.Entry> frame) {
        return frame.stream().map(class_332.Entry::kind).toList();
    }

    private static class_1799 stack(String type, String img) {
        class_2487 data = new class_2487();
        data.method_10582("type", type);
        data.method_10582("id", "base1-4");
        data.method_10582("img", img);
        class_2487 tag = new class_2487();
        tag.method_10566("cobbletcg", data);
        class_1799 stack = new class_1799(new class_1792(), 1);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        return stack;
    }

    private void awaitThumb() throws InterruptedException {
        ImageCache.Texture thumb = null;
        for (long end = System.currentTimeMillis() + 5000; thumb == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ModHarness.MC.runTasks();
            thumb = ImageCache.get().get(url, ImageCache.Kind.THUMB);
        }
        assertNotNull(thumb, "the thumb never loaded");
    }
}
