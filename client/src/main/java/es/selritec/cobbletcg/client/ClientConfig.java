/*
 * Holds per-player client settings read from client.json in a folder under the platform's config
 * directory, and each numeric getter clamps the stored value so a hand-edited file cannot push it
 * out of range. load() parses the file when it exists and uses defaults when the file is missing,
 * empty or unparsable. After a successful parse or a missing file, it rewrites client.json with
 * every field, so settings the file lacked appear in it. dir() goes through
 * CobbleTCGClient.platform(), so load() must run after the platform is set.
 */
package es.selritec.cobbletcg.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Client settings (config/CobbleTCG/client.json). Everything a player may want tuned on their own
 * machine: disk/memory budgets, download concurrency, animation/audio toggles, allowed hosts.
 */
public class ClientConfig {

    // --- image pool ---
    private boolean thumbnails = true;
    /** Thumbnail width in pixels, clamped to 16..256. */
    private int thumbnailWidth = 96;
    /** Maximum number of thumbnails, medium images and logos kept, at least 32. */
    private int maxThumbnails = 512;
    /** Maximum number of HD images kept, at least 2. */
    private int maxHdImages = 24;
    // --- animation / effects ---
    /** Perspective tilt on card renders. */
    private boolean tilt = true;
    /** Holographic foil sheen on cards. */
    private boolean foilEffect = true;
    /** Client-side sound effects. */
    private boolean sounds = true;
    /** Reveal cards one at a time instead of all at once. */
    private boolean revealOneByOne = true;

    // --- networking ---
    private int downloadThreads = 4;

    // --- disk cache ---
    /** Budget for cached image bytes, in MB (at least 64). */
    private int diskCacheMb = 1024;

    /** Hosts allowed for card images. */
    private List<String> allowedHosts = new ArrayList<>(List.of("images.pokemontcg.io", "images.scrydex.com"));

    public boolean isThumbnails() { return this.thumbnails; }
    /**
     * Clamps whatever the file holds to 16..256: 300 gives 256, and 8 gives 16.
     */
    public int getThumbnailWidth() { return Math.max(16, Math.min(256, this.thumbnailWidth)); }
    public int getMaxThumbnails() { return Math.max(32, this.maxThumbnails); }
    public int getMaxHdImages() { return Math.max(2, this.maxHdImages); }
    public boolean isTilt() { return this.tilt; }
    public boolean isFoilEffect() { return this.foilEffect; }
    public boolean isSounds() { return this.sounds; }
    public boolean isRevealOneByOne() { return this.revealOneByOne; }
    /**
     * Clamped to 1..16, so 0 or a negative value still yields one thread and 40 yields 16.
     */
    public int getDownloadThreads() { return Math.max(1, Math.min(16, this.downloadThreads)); }
    /**
     * The value is widened to long before multiplying, so large budgets cannot overflow int. The
     * default 1024 becomes 1024 * 1024 * 1024 = 1073741824 bytes, and anything below 64 is raised
     * to 64 MB.
     */
    public long getDiskCacheBytes() { return Math.max(64L, this.diskCacheMb) * 1024 * 1024; }
    /**
     * A file with allowedHosts set to null deserializes to null, so callers get an empty list
     * instead.
     */
    public List<String> getAllowedHosts() { return this.allowedHosts == null ? List.of() : this.allowedHosts; }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().serializeNulls().create();

    public static Path dir() {
        return CobbleTCGClient.platform().configDir().resolve("CobbleTCG");
    }

    /** Reads/creates client.json with defaults. */
    public static ClientConfig load() {
        Path file = dir().resolve("client.json");
        ClientConfig config = null;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                config = GSON.fromJson(reader, ClientConfig.class);
            } catch (Exception e) {
                CobbleTCGClient.LOGGER.error("Failed to load client.json, using defaults", e);
                // Returns before the save step, so a file that fails to parse is left as written
                // rather than overwritten with defaults.
                return new ClientConfig();
            }
        }
        // Gson yields null for an empty file, so that case also gets defaults, which are then
        // written out.
        if (config == null) config = new ClientConfig();
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            CobbleTCGClient.LOGGER.error("Failed to save client.json", e);
        }
        return config;
    }
}
