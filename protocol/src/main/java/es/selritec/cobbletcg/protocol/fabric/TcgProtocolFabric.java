/*
 * Registers the mod's payload types with Fabric's payload registry: four server-to-client and two
 * client-to-server. onInitialize triggers registration, but register can also be called directly;
 * a synchronized flag turns repeat calls into no-ops.
 */
package es.selritec.cobbletcg.protocol.fabric;

import es.selritec.cobbletcg.protocol.ClientTextsPayload;
import es.selritec.cobbletcg.protocol.OpenPackPayload;
import es.selritec.cobbletcg.protocol.PackRevealPayload;
import es.selritec.cobbletcg.protocol.TableActionPayload;
import es.selritec.cobbletcg.protocol.TableStatePayload;
import es.selritec.cobbletcg.protocol.ViewCardPayload;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public final class TcgProtocolFabric implements ModInitializer {
    private static boolean registered;

    @Override
    public void onInitialize() {
        register();
    }

    /**
     * Synchronized together with the flag so that a second call from any thread returns early
     * instead of registering the same types again.
     */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        // The flag is set before registering, so if a registration throws, later calls return
        // early and do not retry.
        registered = true;

        PayloadTypeRegistry.playS2C().register(ViewCardPayload.TYPE, ViewCardPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(OpenPackPayload.TYPE, OpenPackPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ClientTextsPayload.TYPE, ClientTextsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TableStatePayload.TYPE, TableStatePayload.CODEC);
        // These two are registered only for the client-to-server direction, matching the payloads
        // the client sends.
        PayloadTypeRegistry.playC2S().register(PackRevealPayload.TYPE, PackRevealPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TableActionPayload.TYPE, TableActionPayload.CODEC);
    }
}
