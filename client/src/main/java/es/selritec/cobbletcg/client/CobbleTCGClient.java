/*
 * Keeps the client's static state and routes incoming payloads to screens and caches. A loader
 * adapter must call init() once before wiring receivers. init() stores the platform first, because
 * ClientConfig.load() resolves its directory through platform(), then loads the config and hands
 * it to ImageCache.init. The on* handlers are what the adapter's receivers and lifecycle events
 * call, and send and canSend forward outgoing payloads back through the same platform.
 */
package es.selritec.cobbletcg.client;

import es.selritec.cobbletcg.client.image.ImageCache;
import es.selritec.cobbletcg.client.platform.ClientPlatform;
import es.selritec.cobbletcg.client.screen.CardViewScreen;
import es.selritec.cobbletcg.client.screen.PackOpeningScreen;
import es.selritec.cobbletcg.client.table.TableClient;
import es.selritec.cobbletcg.protocol.ClientTextsPayload;
import es.selritec.cobbletcg.protocol.OpenPackPayload;
import es.selritec.cobbletcg.protocol.TableStatePayload;
import es.selritec.cobbletcg.protocol.ViewCardPayload;

import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_8710;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side entry: owns the shared state (config, image cache) and the network handlers that the
 * loader adapters wire to their receiver-registration events.
 */
public final class CobbleTCGClient {

    public static final String MOD_ID = "cobbletcg_client";
    public static final Logger LOGGER = LoggerFactory.getLogger("CobbleTCG Client");

    private static ClientPlatform platform;
    private static ClientConfig config;

    private CobbleTCGClient() {}

    public static ClientConfig config() { return config; }
    public static ClientPlatform platform() { return platform; }

    /** This client's version, or "dev" without a platform. */
    public static String version() { return platform == null ? "dev" : platform.version(); }

    /** Called once by the loader adapter, before registering receivers. */
    public static void init(ClientPlatform loader) {
        platform = loader;
        config = ClientConfig.load();
        ImageCache.init(config);
    }

    /* ===== network handlers ===== */

    public static void onViewCard(ViewCardPayload payload) {
        class_310 client = class_310.method_1551();
        class_437 current = client.field_1755;
        // The current screen is passed along only when it is a class_465; otherwise null is
        // passed.
        client.method_1507(new CardViewScreen(payload.card(), current instanceof class_465<?> ? current : null));
    }

    public static void onOpenPack(OpenPackPayload payload) {
        class_310.method_1551().method_1507(new PackOpeningScreen(payload));
    }

    public static void onClientTexts(ClientTextsPayload payload) {
        // Replaces the whole text table, so keys missing from the new payload fall back to the
        // client lang.
        ClientTexts.set(payload.texts());
    }

    public static void onTableState(TableStatePayload payload) {
        TableClient.onState(class_310.method_1551(), payload);
    }

    /** Drops everything the client cached for the session. */
    public static void onDisconnect() {
        // The clears are queued with execute rather than run inline, so they run on that
        // executor's thread. ClientTexts keeps plain HashMaps with no locking.
        class_310.method_1551().execute(() -> {
            ImageCache.get().clear();
            ClientTexts.clear();
            TableClient.clear();
        });
    }

    public static void onStopping() {
        ImageCache.get().shutdown();
    }

    /* ===== send bridge (screens -> server, via the loader adapter) ===== */

    public static boolean canSend(class_8710.class_9154<?> type) {
        // Before init() the platform is null, so this reports false and send() does nothing
        // instead of throwing.
        return platform != null && platform.canSend(type);
    }

    public static void send(class_8710 payload) {
        if (platform != null) platform.send(payload);
    }
}
