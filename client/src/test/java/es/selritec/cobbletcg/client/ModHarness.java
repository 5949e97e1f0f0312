/*
 * Starts the mod as the game does for a test (TcgProtocolFabric, then CobbleTCGClientFabric, in a
 * temporary game dir with the stand-ins of stubs/), plays the server by sending encoded payload
 * bytes and decoding what the client sends back, and passes a player's input to the open screen.
 */
package es.selritec.cobbletcg.client;

import es.selritec.cobbletcg.client.fabric.CobbleTCGClientFabric;
import es.selritec.cobbletcg.protocol.fabric.TcgProtocolFabric;

import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5455;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ModHarness {
    public static final class_310 MC = class_310.method_1551();

    /** What the client sent to the server, decoded with the C2S codecs. */
    public final List<class_8710> sent = new ArrayList<>();
    private double mouseX;
    private double mouseY;

    /** Starts the mod in gameDir with the given client.json (none when null) and connects a server. */
    public static ModHarness start(Path gameDir, String clientJson) throws IOException {
        if (clientJson != null) {
            Path file = gameDir.resolve("config/CobbleTCG/client.json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, clientJson);
        }
        System.setProperty("stubs.gameDir", gameDir.toString());
        if (MC.method_1562() != null) ClientPlayNetworking.disconnect();
        MC.method_1507(null);
        MC.resize(1280, 720, 2);
        class_437.setShiftDown(false);
        new TcgProtocolFabric().onInitialize();
        new CobbleTCGClientFabric().onInitializeClient();
        ModHarness harness = new ModHarness();
        ClientPlayNetworking.connect((id, bytes) -> harness.sent.add(
                PayloadTypeRegistry.playC2S().codec(id).decode(new class_9129(Unpooled.wrappedBuffer(bytes), class_5455.field_40585))));
        MC.runTasks();
        return harness;
    }

    /** The server sends payload; the client handles it on its thread. */
    public <T extends class_8710> void receive(class_9139<class_9129, T> codec, T payload) {
        class_9129 buf = new class_9129(Unpooled.buffer(), class_5455.field_40585);
        codec.encode(buf, payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        ClientPlayNetworking.receive(payload.method_56479().id(), bytes);
        MC.runTasks();
    }

    /** The payloads of that class sent so far. */
    public <T> List<T> sent(Class<T> type) {
        return sent.stream().filter(type::isInstance).map(type::cast).toList();
    }

    public class_437 screen() {
        return MC.field_1755;
    }

    /** One frame of the open screen at the cursor. */
    public class_332 render() {
        class_332 g = new class_332(MC);
        screen().method_25394(g, (int) mouseX, (int) mouseY, 0f);
        return g;
    }

    /** The text drawn in a frame of the open screen that equals text, or null. */
    public class_332.Entry find(String text) {
        return render().frame().stream().filter(e -> e.kind().equals("text") && e.text().equals(text)).findFirst().orElse(null);
    }

    public void move(double x, double y) {
        mouseX = x;
        mouseY = y;
        double scale = MC.method_22683().method_4495();
        MC.field_1729.setPos(x * scale, y * scale);
    }

    public boolean press(double x, double y, int button) {
        move(x, y);
        return screen().method_25402(x, y, button);
    }

    public void drag(double x, double y) {
        double dx = x - mouseX;
        double dy = y - mouseY;
        move(x, y);
        screen().method_25403(x, y, 0, dx, dy);
    }

    public void release(double x, double y) {
        move(x, y);
        if (screen() != null) screen().method_25406(x, y, 0);
    }

    public void click(double x, double y) {
        press(x, y, 0);
        release(x, y);
    }

    /** Clicks the centre of the text drawn as label. */
    public void click(String label) {
        class_332.Entry e = find(label);
        if (e == null) throw new AssertionError("no text \"" + label + "\" on " + screen());
        click(e.centerX(), e.centerY());
    }

    public void key(int code) {
        screen().method_25404(code, 0, 0);
    }

    /** Real time passes: a client tick and a frame every 50 ms. */
    public void waitMs(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            MC.tick();
            if (screen() != null) render();
        }
    }
}
