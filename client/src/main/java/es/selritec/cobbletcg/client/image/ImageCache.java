/*
 * Turns card image urls into textures of the game's texture manager. get and prefetch start a load
 * for a url that is not loaded, loading or failed yet. A load first checks the url (http or https,
 * host in allowedHosts), then, on one of the daemon worker threads, reads the bytes from the disk
 * cache under the game dir or downloads them with the JDK's HTTP client, decodes them with
 * javax.imageio and scales them down to the kind's width. The pixels go to the client thread, which
 * fills a NativeImage and registers it. Two least-recently-used pools (thumbnails, medium images and
 * logos; HD images) bound the textures kept in memory, and after each write the disk cache is cut
 * back, oldest file first, to its budget. clear bumps a generation counter, so a load begun before
 * it is dropped when it finishes.
 */
package es.selritec.cobbletcg.client.image;

import es.selritec.cobbletcg.client.ClientConfig;
import es.selritec.cobbletcg.client.CobbleTCGClient;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * The client's card image cache: downloads, caches on disk, decodes and uploads card images, and
 * hands out the textures the screens draw.
 */
public final class ImageCache {

    /** How an image is drawn, which decides the width it is kept at and the pool it counts in. */
    public enum Kind {
        /** Item cells and small cards, scaled to the configured thumbnail width. */
        THUMB,
        /** The HD url drawn at medium size, scaled to {@link #MEDIUM_WIDTH}. */
        MEDIUM,
        /** The HD url at full size. */
        HD,
        /** A pack logo at full size. */
        LOGO
    }

    /** A loaded texture: its id in the texture manager and its size in pixels. */
    public record Texture(class_2960 id, int width, int height) {}

    /** Width of MEDIUM images: larger than any thumbnail, smaller than a usual HD scan. */
    private static final int MEDIUM_WIDTH = 256;
    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(10);
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(30);
    /** Guards the disk cache folder, which every cache over the same game dir shares. */
    private static final Object DISK_LOCK = new Object();

    private static volatile ImageCache instance;

    private final ClientConfig config;
    private final Path dir;
    private final HttpClient http;
    private final ExecutorService workers;
    /** THUMB, MEDIUM and LOGO textures in access order, eldest first. */
    private final LinkedHashMap<Key, Texture> small = new LinkedHashMap<>(16, 0.75f, true);
    /** HD textures in access order, eldest first. */
    private final LinkedHashMap<Key, Texture> large = new LinkedHashMap<>(16, 0.75f, true);
    private final Set<Key> loading = new HashSet<>();
    private final Set<Key> failed = new HashSet<>();
    /** Bumped by clear; a load carries the value it began under and is dropped when it differs. */
    private int generation;

    private ImageCache(ClientConfig config, Path dir) {
        this.config = config;
        this.dir = dir;
        this.http = HttpClient.newBuilder().connectTimeout(CONNECT_TIMEOUT).build();
        AtomicInteger count = new AtomicInteger();
        this.workers = Executors.newFixedThreadPool(config.getDownloadThreads(), task -> {
            Thread thread = new Thread(task, "CobbleTCG image " + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Creates the cache over the disk folder under the platform's game dir. A cache made by an
     * earlier call is cleared and shut down.
     */
    public static void init(ClientConfig config) {
        ImageCache previous = instance;
        instance = new ImageCache(config, CobbleTCGClient.platform().gameDir().resolve("cobbletcg").resolve("cache"));
        if (previous != null) {
            previous.clear();
            previous.shutdown();
        }
    }

    /** The cache made by {@link #init}. */
    public static ImageCache get() {
        return instance;
    }

    /**
     * The texture of {@code url} as {@code kind}, or null while it is not loaded. A url that is
     * neither loaded, loading nor failed starts loading, so calling this every frame is enough.
     */
    public synchronized Texture get(String url, Kind kind) {
        Key key = new Key(url == null ? "" : url, kind);
        Texture texture = pool(kind).get(key);
        if (texture == null) start(key);
        return texture;
    }

    /** Starts loading {@code url} as {@code kind} unless it is loaded, loading or failed. */
    public synchronized void prefetch(String url, Kind kind) {
        Key key = new Key(url == null ? "" : url, kind);
        // containsKey leaves the access order alone: a prefetch is not a use.
        if (!pool(kind).containsKey(key)) start(key);
    }

    /**
     * Whether loading {@code url} as {@code kind} failed: an empty or malformed url, a host not
     * allowed, an HTTP error or bytes that are no image.
     */
    public synchronized boolean hasFailed(String url, Kind kind) {
        return failed.contains(new Key(url == null ? "" : url, kind));
    }

    /**
     * Releases every texture from the texture manager and forgets what was loaded, loading or
     * failed. Loads still running finish without bringing their texture back.
     */
    public synchronized void clear() {
        generation++;
        class_1060 textures = class_310.method_1551().method_1531();
        for (Map<Key, Texture> pool : List.of(small, large)) {
            for (Texture texture : pool.values()) textures.method_4615(texture.id());
            pool.clear();
        }
        loading.clear();
        failed.clear();
    }

    /** Stops the download threads; a load in flight is interrupted and nothing new starts. */
    public void shutdown() {
        workers.shutdownNow();
    }

    /* ===== loading ===== */

    /** Queues a load for {@code key}. The caller holds the lock. */
    private void start(Key key) {
        if (loading.contains(key) || failed.contains(key) || workers.isShutdown()) return;
        URI uri = allowedUri(key.url());
        if (uri == null) {
            failed.add(key);
            return;
        }
        loading.add(key);
        int gen = generation;
        try {
            workers.execute(() -> load(key, uri, gen));
        } catch (RejectedExecutionException e) {
            loading.remove(key); // shut down meanwhile
        }
    }

    /** The url as a URI when it is http or https on an allowed host, else null. */
    private URI allowedUri(String url) {
        if (url.isEmpty()) return null;
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            CobbleTCGClient.LOGGER.warn("Malformed card image url {}", url);
            return null;
        }
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            CobbleTCGClient.LOGGER.warn("Card image url {} is not http(s) with a host", url);
            return null;
        }
        for (String allowed : config.getAllowedHosts()) {
            if (host.equalsIgnoreCase(allowed)) return uri;
        }
        CobbleTCGClient.LOGGER.warn("Card image host {} is not in allowedHosts of client.json", host);
        return null;
    }

    /** Runs on a worker: bytes from disk or network, decoded and scaled, then queued for upload. */
    private void load(Key key, URI uri, int gen) {
        synchronized (this) {
            if (gen != generation) return; // cleared while queued
        }
        String hash = sha256(key.url());
        Path file = dir.resolve(hash);
        try {
            byte[] bytes = readCached(file);
            boolean downloaded = bytes == null;
            if (downloaded) bytes = download(uri);
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image == null) {
                if (!downloaded) Files.deleteIfExists(file);
                throw new IOException("not a readable image");
            }
            // Only bytes that decode are kept on disk.
            if (downloaded) store(file, bytes);
            int maxWidth = switch (key.kind()) {
                case THUMB -> config.getThumbnailWidth();
                case MEDIUM -> MEDIUM_WIDTH;
                case HD, LOGO -> Integer.MAX_VALUE;
            };
            Pixels pixels = scale(image, maxWidth);
            class_2960 id = class_2960.method_60655(CobbleTCGClient.MOD_ID,
                    "img/" + key.kind().name().toLowerCase(Locale.ROOT) + "/" + hash);
            class_310.method_1551().execute(() -> upload(key, gen, id, pixels));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt(); // shutdown
        } catch (IOException | RuntimeException e) {
            fail(key, gen, e);
        }
    }

    /** Marks a load as failed, unless a clear or shutdown came in between and made it moot. */
    private synchronized void fail(Key key, int gen, Exception e) {
        if (gen != generation || !loading.remove(key) || workers.isShutdown()) return;
        failed.add(key);
        CobbleTCGClient.LOGGER.warn("Could not load card image {}: {}", key.url(), e.toString());
    }

    /** Runs on the client thread: registers the texture unless a clear came in between. */
    private synchronized void upload(Key key, int gen, class_2960 id, Pixels pixels) {
        if (gen != generation || !loading.remove(key)) return;
        class_1011 image = new class_1011(pixels.width(), pixels.height(), false);
        try {
            for (int y = 0; y < pixels.height(); y++) {
                for (int x = 0; x < pixels.width(); x++) {
                    image.method_4305(x, y, pixels.abgr()[y * pixels.width() + x]);
                }
            }
            class_1060 textures = class_310.method_1551().method_1531();
            textures.method_4616(id, new class_1043(image));
            LinkedHashMap<Key, Texture> pool = pool(key.kind());
            pool.put(key, new Texture(id, pixels.width(), pixels.height()));
            int limit = pool == small ? config.getMaxThumbnails() : config.getMaxHdImages();
            Iterator<Texture> eldest = pool.values().iterator();
            while (pool.size() > limit && eldest.hasNext()) {
                class_2960 old = eldest.next().id();
                eldest.remove();
                textures.method_4615(old);
            }
        } catch (RuntimeException e) {
            image.close();
            CobbleTCGClient.LOGGER.warn("Could not upload card image {}", key.url(), e);
            failed.add(key);
        }
    }

    private LinkedHashMap<Key, Texture> pool(Kind kind) {
        return kind == Kind.HD ? large : small;
    }

    /* ===== network and disk ===== */

    private byte[] download(URI uri) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(uri).timeout(REQUEST_TIMEOUT).GET().build();
        HttpResponse<byte[]> response = http.send(request, HttpResponse.BodyHandlers.ofByteArray());
        int status = response.statusCode();
        if (status < 200 || status > 299) throw new IOException("HTTP " + status);
        return response.body();
    }

    /** The cached bytes, or null when the url is not on disk. A read marks the file as recent. */
    private static byte[] readCached(Path file) throws IOException {
        synchronized (DISK_LOCK) {
            try {
                byte[] bytes = Files.readAllBytes(file);
                try {
                    Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis()));
                } catch (IOException e) {
                    // Only the trim order suffers; the bytes are good.
                }
                return bytes;
            } catch (NoSuchFileException e) {
                return null;
            }
        }
    }

    /** Writes the file, then cuts the folder back to the disk budget. */
    private void store(Path file, byte[] bytes) {
        synchronized (DISK_LOCK) {
            try {
                Files.createDirectories(dir);
                Files.write(file, bytes);
                trimDisk(file);
            } catch (IOException e) {
                CobbleTCGClient.LOGGER.warn("Could not write the card image cache {}", file, e);
            }
        }
    }

    /** Deletes the oldest files until the folder fits config.getDiskCacheBytes(). */
    private void trimDisk(Path keep) throws IOException {
        List<CachedFile> files = new ArrayList<>();
        long total = 0;
        try (Stream<Path> list = Files.list(dir)) {
            for (Path path : (Iterable<Path>) list::iterator) {
                BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
                if (!attributes.isRegularFile()) continue;
                files.add(new CachedFile(path, attributes.size(), attributes.lastModifiedTime()));
                total += attributes.size();
            }
        }
        files.sort(Comparator.comparing(CachedFile::modified));
        long budget = config.getDiskCacheBytes();
        for (CachedFile cached : files) {
            if (total <= budget) break;
            if (cached.path().equals(keep)) continue;
            Files.deleteIfExists(cached.path());
            total -= cached.size();
        }
    }

    /* ===== pixels ===== */

    /** Scales down to at most {@code maxWidth} wide, keeping the aspect ratio, and packs 0xAABBGGRR. */
    private static Pixels scale(BufferedImage image, int maxWidth) {
        int w = Math.min(image.getWidth(), maxWidth);
        int h = w == image.getWidth() ? image.getHeight() : Math.max(1, Math.round((float) image.getHeight() * w / image.getWidth()));
        BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        int[] abgr = scaled.getRGB(0, 0, w, h, null, 0, w);
        for (int i = 0; i < abgr.length; i++) {
            int p = abgr[i];
            abgr[i] = (p & 0xFF00FF00) | (p & 0xFF) << 16 | (p >> 16) & 0xFF;
        }
        return new Pixels(w, h, abgr);
    }

    private static String sha256(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 is missing from this JDK", e);
        }
    }

    private record Key(String url, Kind kind) {}

    private record Pixels(int width, int height, int[] abgr) {}

    private record CachedFile(Path path, long size, FileTime modified) {}
}
