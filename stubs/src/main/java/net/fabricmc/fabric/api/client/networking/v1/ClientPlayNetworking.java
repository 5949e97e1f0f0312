/*
 * Stand-in of Fabric API's ClientPlayNetworking. A payload the client sends is encoded with its
 * play C2S codec and its bytes handed to whoever plays the server; bytes the server sends are
 * decoded with the S2C codec and passed to the registered receiver on the client thread.
 */
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    private static volatile BiConsumer<class_2960, byte[]> server;

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
                                                                       PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean canSend(class_8710.class_9154<?> type) {
        return server != null && PayloadTypeRegistry.playC2S().codec(type.id()) != null;
    }

    @SuppressWarnings("unchecked")
    public static void send(class_8710 payload) {
        BiConsumer<class_2960, byte[]> target = server;
        class_2960 id = payload.method_56479().id();
        class_9139<? super class_9129, class_8710> codec =
                (class_9139<? super class_9129, class_8710>) PayloadTypeRegistry.playC2S().codec(id);
        if (target == null) throw new IllegalStateException("Cannot send packets when not in game!");
        if (codec == null) throw new IllegalArgumentException("Payload type " + id + " is not registered for sending");
        class_9129 buf = new class_9129(Unpooled.buffer(), class_310.method_1551().method_1562().method_29091());
        codec.encode(buf, payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        target.accept(id, bytes);
    }

    /** Host: a server connects; what the client sends goes to it as (type id, bytes). */
    public static void connect(BiConsumer<class_2960, byte[]> toServer) {
        class_310.method_1551().setConnection(new class_634());
        server = toServer;
    }

    /** Host: the connection closes, and DISCONNECT fires as the game fires it. */
    public static void disconnect() {
        class_310 client = class_310.method_1551();
        class_634 handler = client.method_1562();
        server = null;
        client.setConnection(null);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, client);
    }

    /** Host: the server sent a payload of that type; its handler runs on the client thread. */
    @SuppressWarnings("unchecked")
    public static void receive(class_2960 id, byte[] bytes) {
        class_9139<? super class_9129, ? extends class_8710> codec = PayloadTypeRegistry.playS2C().codec(id);
        if (codec == null) throw new IllegalArgumentException("Unknown payload type " + id);
        class_310 client = class_310.method_1551();
        class_9129 buf = new class_9129(Unpooled.wrappedBuffer(bytes), client.method_1562().method_29091());
        class_8710 payload = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        }
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(id);
        if (handler != null) client.execute(() -> handler.receive(payload, () -> client));
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();
    }
}
