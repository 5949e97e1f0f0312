/*
 * Job 1, start and settings: the mod started in a fresh game dir writes config/CobbleTCG/client.json
 * with every setting; a hand-edited file is read back through clamping getters and rewritten whole;
 * a file that does not parse is left as written and the defaults are used.
 */
package es.selritec.cobbletcg.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every test starts the mod in its own JUnit game dir and reads back config/CobbleTCG/client.json.
 */
class SettingsTest {

    /**
     * The eleven keys a written client.json must hold exactly: no setting missing and none extra.
     */
    private static final Set<String> SETTINGS = Set.of("thumbnails", "thumbnailWidth", "maxThumbnails",
            "maxHdImages", "tilt", "foilEffect", "sounds", "revealOneByOne", "downloadThreads", "diskCacheMb",
            "allowedHosts");

    @TempDir
    Path game;

    @Test
    void freshGameDirGetsEverySetting() throws Exception {
        // With no client.json the defaults are written, thumbnailWidth 96 among them, and the
        // allowed hosts are the two default card image hosts.
        ModHarness.start(game, null);
        JsonObject file = written();
        assertEquals(SETTINGS, file.keySet());
        assertEquals(96, file.get("thumbnailWidth").getAsInt());
        assertEquals(List.of("images.pokemontcg.io", "images.scrydex.com"), CobbleTCGClient.config().getAllowedHosts());
    }

    @Test
    void outOfRangeValuesReadBackClamped() throws Exception {
        ModHarness.start(game, "{\"thumbnailWidth\": 8, \"maxThumbnails\": 1, \"maxHdImages\": 0,"
                + " \"downloadThreads\": 0, \"diskCacheMb\": 1}");
        ClientConfig low = CobbleTCGClient.config();
        // Each getter clamps to its minimum: width 8 reads 16, maxThumbnails 1 reads 32,
        // maxHdImages 0 reads 2, threads 0 reads 1, and 1 MB of disk reads 64 MB, that is 64 << 20
        // = 67,108,864 bytes.
        assertEquals(List.of(16, 32, 2, 1, 64L << 20), List.of(low.getThumbnailWidth(), low.getMaxThumbnails(),
                low.getMaxHdImages(), low.getDownloadThreads(), low.getDiskCacheBytes()));
        JsonObject file = written();
        assertEquals(SETTINGS, file.keySet(), "the settings the file lacked are added");
        assertEquals(8, file.get("thumbnailWidth").getAsInt(), "the file keeps what the player wrote");

        // A second start in the same dir overwrites client.json. Width 300 reads 256 and 40
        // threads read 16, while 4096 MB is kept as 4096 << 20 bytes. A null host list reads as
        // empty, so ImageCache.allowedUri would turn down every url.
        ModHarness.start(game, "{\"thumbnailWidth\": 300, \"downloadThreads\": 40, \"diskCacheMb\": 4096,"
                + " \"allowedHosts\": null}");
        ClientConfig high = CobbleTCGClient.config();
        assertEquals(List.of(256, 16, 4096L << 20, List.of()), List.of(high.getThumbnailWidth(),
                high.getDownloadThreads(), high.getDiskCacheBytes(), high.getAllowedHosts()));
    }

    @Test
    void nullAllowedHostsStillAllowsNoHostAfterASecondStart() throws Exception {
        // The first start rewrites the file from a null host list. The second start, given no
        // json, reads that rewritten file, and the list must stay empty rather than turn back into
        // the defaults.
        ModHarness.start(game, "{\"allowedHosts\": null}");
        ModHarness.start(game, null);
        assertEquals(List.of(), CobbleTCGClient.config().getAllowedHosts());
    }

    @Test
    void unparsableFileIsLeftAsWrittenAndDefaultsUsed() throws Exception {
        // The doubled comma makes the JSON unparsable; the file must come back character for
        // character while the getter answers the default 96.
        String broken = "{\"thumbnailWidth\": 40,, oops";
        ModHarness.start(game, broken);
        assertEquals(broken, Files.readString(file()));
        assertEquals(96, CobbleTCGClient.config().getThumbnailWidth());
    }

    @Test
    void emptyFileIsFilledWithDefaults() throws Exception {
        // An empty file, unlike a broken one, is rewritten with every setting.
        ModHarness.start(game, "");
        assertEquals(SETTINGS, written().keySet());
    }

    private Path file() {
        return game.resolve("config/CobbleTCG/client.json");
    }

    private JsonObject written() throws Exception {
        return JsonParser.parseString(Files.readString(file())).getAsJsonObject();
    }
}
