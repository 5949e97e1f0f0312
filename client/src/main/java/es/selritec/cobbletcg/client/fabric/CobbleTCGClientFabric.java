/*
 * Connects the shared client code to Fabric. At client init it sets up the protocol and
 * initializes CobbleTCGClient with this object as its platform. It then registers one receiver per
 * payload type, plus disconnect and shutdown hooks. The same instance then serves as the
 * ClientPlatform, answering config and game paths, the mod version and send calls through Fabric's
 * loader and networking APIs.
 */
package es.selritec.cobbletcg.client.fabric;

import es.selritec.cobbletcg.client.CobbleTCGClient;
import es.selritec.cobbletcg.client.platform.ClientPlatform;
import es.selritec.cobbletcg.protocol.ClientTextsPayload;
import es.selritec.cobbletcg.protocol.OpenPackPayload;
import es.selritec.cobbletcg.protocol.TableStatePayload;
import es.selritec.cobbletcg.protocol.ViewCardPayload;
import es.selritec.cobbletcg.protocol.fabric.TcgProtocolFabric;

import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_8710;

public final class CobbleTCGClientFabric implements ClientModInitializer, ClientPlatform {

    @Override
    public void onInitializeClient() {
        // Runs before init and the receiver registrations, so the protocol is in place before any
        // handler for its payload types is attached.
        TcgProtocolFabric.register();
        // init runs before any receiver or hook is registered, so ImageCache.init has already been
        // called by the time the disconnect and stopping handlers reach ImageCache.get().
        CobbleTCGClient.init(this);
        ClientPlayNetworking.registerGlobalReceiver(ViewCardPayload.TYPE, (payload, context) -> CobbleTCGClient.onViewCard(payload));
        ClientPlayNetworking.registerGlobalReceiver(OpenPackPayload.TYPE, (payload, context) -> CobbleTCGClient.onOpenPack(payload));
        ClientPlayNetworking.registerGlobalReceiver(ClientTextsPayload.TYPE, (payload, context) -> CobbleTCGClient.onClientTexts(payload));
        ClientPlayNetworking.registerGlobalReceiver(TableStatePayload.TYPE, (payload, context) -> CobbleTCGClient.onTableState(payload));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> CobbleTCGClient.onDisconnect());
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> CobbleTCGClient.onStopping());
    }

    @Override
    public Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public Path gameDir() {
        return FabricLoader.getInstance().getGameDir();
    }

    @Override
    public String version() {
        return FabricLoader.getInstance().getModContainer(CobbleTCGClient.MOD_ID)
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString()).orElse("dev");
    }

    @Override
    public boolean canSend(class_8710.class_9154<?> type) {
        return ClientPlayNetworking.canSend(type);
    }

    @Override
    public void send(class_8710 payload) {
        ClientPlayNetworking.send(payload);
    }
}
