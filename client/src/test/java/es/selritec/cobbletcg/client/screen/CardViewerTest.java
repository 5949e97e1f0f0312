/*
 * Job 3, card viewer: a ViewCardPayload opens CardViewScreen over the open container screen, whose
 * HD image from the stand-in image host replaces the loading text and whose back button returns
 * to that screen. Then the branches: over a screen that is no container the viewer has no parent
 * (close label, close clears the screen) and a host not allowed shows the failed text; open in
 * browser asks to open imageHd and comes back. Buttons at gui 640x360: 110x20 at y=332, open in
 * browser at x=206, close or back at x=324.
 */
package es.selritec.cobbletcg.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.selritec.cobbletcg.client.ModHarness;
import es.selritec.cobbletcg.client.image.ImageCache;
import es.selritec.cobbletcg.protocol.CardView;
import es.selritec.cobbletcg.protocol.ViewCardPayload;
import es.selritec.cobbletcg.stubs.CardImageHost;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.class_2561;
import net.minecraft.class_407;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CardViewerTest {

    private static final String ELSEWHERE = "https://cards.example.com/base1-4.png";

    @TempDir
    Path game;
    @TempDir
    Path images;
    private CardImageHost host;
    private ModHarness h;

    @BeforeEach
    void start() throws Exception {
        host = CardImageHost.start(images);
        h = ModHarness.start(game, "{\"allowedHosts\": [\"127.0.0.1\"]}");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void viewCardOverAChestLoadsItsHdImageAndGoesBack() throws Exception {
        ImageIO.write(new BufferedImage(63, 88, BufferedImage.TYPE_INT_ARGB), "png", images.resolve("hd.png").toFile());
        class_437 chest = new class_465<Object>(class_2561.method_43470("Chest")) { };
        ModHarness.MC.method_1507(chest);
        view(host.url("hd.png"));
        assertInstanceOf(CardViewScreen.class, h.screen());
        assertNotNull(h.find("Loading image..."));
        for (long end = System.currentTimeMillis() + 5000; h.find("Loading image...") != null; h.waitMs(50)) {
            assertTrue(System.currentTimeMillis() < end, "the HD image never loaded");
        }
        String hd = ImageCache.get().get(host.url("hd.png"), ImageCache.Kind.HD).id().toString();
        assertTrue(h.render().frame().stream().anyMatch(e -> e.text().equals(hd)), "HD face drawn");
        assertEquals(324 + 55, h.find("Back").centerX(), 0.5);
        h.click(324 + 55, 332 + 10);
        assertSame(chest, h.screen());
    }

    @Test
    void overAScreenThatIsNoContainerCloseClearsTheScreen() {
        ModHarness.MC.method_1507(new class_437(class_2561.method_43470("Menu")) { });
        view(ELSEWHERE);
        assertNotNull(h.find("Could not load the image"));
        assertNull(h.find("Loading image..."));
        assertEquals(324 + 55, h.find("Close").centerX(), 0.5);
        h.click(324 + 55, 332 + 10);
        assertNull(h.screen());
    }

    @Test
    void openInBrowserAsksToOpenTheHdLink() {
        view(ELSEWHERE);
        class_437 viewer = h.screen();
        h.click(206 + 55, 332 + 10);
        assertEquals(ELSEWHERE, assertInstanceOf(class_407.class, h.screen()).url());
        h.click("Cancel");
        assertSame(viewer, h.screen());
    }

    private void view(String imageHd) {
        h.receive(ViewCardPayload.CODEC, new ViewCardPayload(new CardView("base1-4", "Charizard", "Base", "4/102",
                "Rare Holo", 3, 1, imageHd + "?small", imageHd, "Mitsuhiro Arita")));
    }
}
