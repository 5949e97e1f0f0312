/*
 * Plays the game and its server around the mod, with the stand-ins of stubs/. It starts the mod as
 * Fabric does, from the entrypoints of the fabric.mod.json on the class path, connects a server
 * that sends payloads and prints what the client sends back, and passes a script's player input
 * to the open screen. It prints each screen set, each payload sent to the server and each sound
 * played, as they happen, and a frame log when the script asks for one.
 */
package es.selritec.cobbletcg.example;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import es.selritec.cobbletcg.client.render.CardThumbnails;
import es.selritec.cobbletcg.protocol.ClientTextsPayload;
import es.selritec.cobbletcg.protocol.OpenPackPayload;
import es.selritec.cobbletcg.protocol.TableActionPayload;
import es.selritec.cobbletcg.protocol.TableStatePayload;
import es.selritec.cobbletcg.protocol.ViewCardPayload;
import es.selritec.cobbletcg.stubs.CardImageHost;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.RecordComponent;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_407;
import net.minecraft.class_437;
import net.minecraft.class_5455;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * Usage: ExampleHost [--game-dir DIR] [--images DIR] [SCRIPT]. Without a script file the script
 * is read from standard input. In the script, ${images} stands for the image host's address.
 */
public final class ExampleHost {
    /**
     * Used both for the "texts" map and for the leaf values of records built from script JSON.
     */
    private static final Gson GSON = new Gson();
    /**
     * The length of one simulated client tick in waitFor.
     */
    private static final long TICK_MS = 50;

    private final class_310 mc = class_310.method_1551();
    /**
     * Replaced with the image host's real port when --images is given; each script line's
     * ${images} is swapped for this value.
     */
    private String images = "http://127.0.0.1:0";
    /**
     * The pointer in gui units, kept between script lines so press, release and render use the
     * last position and drag can derive its delta.
     */
    private double mouseX;
    private double mouseY;

    private ExampleHost() {
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = null;
        Path imageDir = null;
        Path script = null;
        // --game-dir and --images take the next argument, so ++i skips it; any other word is the
        // script path, and the last one given wins.
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--game-dir" -> gameDir = Path.of(args[++i]);
                case "--images" -> imageDir = Path.of(args[++i]);
                default -> script = Path.of(args[i]);
            }
        }
        if (gameDir == null) gameDir = Files.createTempDirectory("cobbletcg-game");
        ExampleHost host = new ExampleHost();
        // Without --images no image host runs, and images keeps its default port 0.
        CardImageHost imageHost = imageDir != null ? CardImageHost.start(imageDir) : null;
        // The reader, whether the script file or standard input, is closed by try-with-resources,
        // and the image host is stopped in finally even when the script fails.
        try (Reader reader = script != null ? Files.newBufferedReader(script, StandardCharsets.UTF_8)
                : new InputStreamReader(System.in, StandardCharsets.UTF_8)) {
            if (imageHost != null) host.images = "http://127.0.0.1:" + imageHost.port();
            host.start(gameDir);
            host.run(new BufferedReader(reader));
        } finally {
            if (imageHost != null) imageHost.stop();
        }
    }

    /** Does what the game and Fabric do at start, then connects the server. */
    private void start(Path gameDir) throws Exception {
        // Set before any entrypoint runs, so everything started below sees the chosen game
        // directory.
        System.setProperty("stubs.gameDir", gameDir.toString());
        Path config = gameDir.resolve("config/CobbleTCG/client.json");
        // An existing client.json is left as it is; only a missing one gets the default that
        // allows 127.0.0.1.
        if (!Files.exists(config)) {
            // The player's setting that lets card images come from the image host on this machine.
            Files.createDirectories(config.getParent());
            Files.writeString(config, "{\"allowedHosts\": [\"127.0.0.1\"]}");
            System.out.println("settings: allowedHosts [127.0.0.1] in config/CobbleTCG/client.json");
        }
        System.out.println("game dir: " + gameDir);
        mc.setScreenListener(this::printScreen);
        mc.method_1483().setListener(sound -> System.out.println("sound: " + sound));
        List<JsonObject> mods = new ArrayList<>();
        // getResources returns every fabric.mod.json on the class path, one per jar or directory,
        // so several mods can be started.
        for (Enumeration<URL> urls = ExampleHost.class.getClassLoader().getResources("fabric.mod.json"); urls.hasMoreElements(); ) {
            try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        // The outer loop over kinds runs every mod's main entrypoints before any mod's client
        // entrypoint.
        for (String kind : List.of("main", "client")) {
            for (JsonObject mod : mods) {
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(kind)) continue;
                for (JsonElement entry : entrypoints.getAsJsonArray(kind)) {
                    // Each entrypoint class is created through its no-argument constructor and
                    // cast to the initializer interface of its kind.
                    Object instance = Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance();
                    System.out.println("start: " + mod.get("id").getAsString() + " " + kind + " " + entry.getAsString());
                    if (kind.equals("main")) ((ModInitializer) instance).onInitialize();
                    else ((ClientModInitializer) instance).onInitializeClient();
                }
            }
        }
        // From here on, bytes the client sends reach onServerReceive, which stands in for the
        // server.
        ClientPlayNetworking.connect(this::onServerReceive);
        System.out.println("server: connected");
    }

    @SuppressWarnings("unchecked")
    private void onServerReceive(class_2960 id, byte[] bytes) {
        // The codec is looked up from the client-to-server registrations by the payload's id, then
        // used to decode the raw bytes back into the payload.
        class_9139<? super class_9129, ? extends class_8710> codec = PayloadTypeRegistry.playC2S().codec(id);
        class_8710 payload = codec.decode(new class_9129(Unpooled.wrappedBuffer(bytes), class_5455.field_40585));
        // TableActionPayload is printed by hand because its args are an array, which a record's
        // toString would show only as an identity string.
        String text = payload instanceof TableActionPayload action
                ? "TableActionPayload[action=" + action.actionEnum() + ", force=" + action.force()
                + ", args=" + Arrays.toString(action.args()) + "]"
                : payload.toString();
        System.out.println("to server: " + text);
    }

    private void printScreen(class_437 screen) {
        if (screen == null) {
            System.out.println("screen: none");
        } else if (screen instanceof class_407 link) {
            System.out.println("screen: link confirmation for " + link.url());
        } else {
            System.out.println("screen: " + screen.getClass().getSimpleName() + " \"" + screen.method_25440().getString() + "\"");
        }
    }

    private void run(BufferedReader script) throws Exception {
        for (String line; (line = script.readLine()) != null; ) {
            // Substitution happens before parsing, so payload JSON can name image URLs on the
            // local host.
            line = line.strip().replace("${images}", images);
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // words splits off the command; a splits the rest on whitespace for numeric arguments,
            // while JSON commands use rest whole.
            String[] words = line.split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            String[] a = rest.split("\\s+");
            // The screen is captured before the command, so press, release, drag and key go to the
            // screen open when the line began.
            class_437 screen = mc.field_1755;
            double scale = mc.method_22683().method_4495();
            switch (words[0]) {
                case "window" -> mc.resize(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Double.parseDouble(a[2]));
                case "texts" -> serverSends(ClientTextsPayload.TYPE, ClientTextsPayload.CODEC,
                        new ClientTextsPayload(GSON.fromJson(rest, new com.google.gson.reflect.TypeToken<Map<String, String>>() { }.getType())));
                case "view" -> serverSends(ViewCardPayload.TYPE, ViewCardPayload.CODEC,
                        new ViewCardPayload(record(es.selritec.cobbletcg.protocol.CardView.class, JsonParser.parseString(rest))));
                case "pack" -> serverSends(OpenPackPayload.TYPE, OpenPackPayload.CODEC,
                        record(OpenPackPayload.class, JsonParser.parseString(rest)));
                case "table" -> serverSends(TableStatePayload.TYPE, TableStatePayload.CODEC,
                        record(TableStatePayload.class, JsonParser.parseString(rest)));
                case "move" -> moveTo(a);
                case "press" -> {
                    moveTo(a);
                    if (screen != null) screen.method_25402(mouseX, mouseY, button(a));
                }
                case "release" -> {
                    moveTo(a);
                    if (screen != null) screen.method_25406(mouseX, mouseY, button(a));
                }
                case "drag" -> {
                    // The delta is taken before moveTo updates the pointer, so it runs from the
                    // previous position to the new one.
                    double dx = Double.parseDouble(a[0]) - mouseX;
                    double dy = Double.parseDouble(a[1]) - mouseY;
                    moveTo(a);
                    if (screen != null) screen.method_25403(mouseX, mouseY, button(a), dx, dy);
                }
                case "click" -> {
                    moveTo(a);
                    if (screen != null && !screen.method_25402(mouseX, mouseY, button(a))) {
                        System.out.println("(the click was not taken)");
                    }
                    // The release goes to the screen open after the press, which may be a new
                    // screen the press opened.
                    if (mc.field_1755 != null) mc.field_1755.method_25406(mouseX, mouseY, button(a));
                }
                case "scroll" -> {
                    moveTo(a);
                    // a[2] is the vertical scroll amount; horizontal scroll is always 0.
                    if (screen != null) screen.method_25401(mouseX, mouseY, 0, Double.parseDouble(a[2]));
                }
                case "key" -> {
                    // Only the key code is given; scan code and modifiers are 0.
                    if (screen != null) screen.method_25404(Integer.parseInt(a[0]), 0, 0);
                }
                case "shift" -> class_437.setShiftDown(a[0].equals("on"));
                case "wait" -> waitFor(Long.parseLong(a[0]));
                case "render" -> printFrame(render());
                case "item" -> drawItem(rest);
                case "disconnect" -> {
                    ClientPlayNetworking.disconnect();
                    System.out.println("server: disconnected");
                }
                case "stop" -> {
                    ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(mc);
                    System.out.println("client: stopped");
                }
                default -> System.out.println("unknown command: " + words[0]);
            }
            // Runs tasks queued on the client during the command before the next line is read.
            mc.runTasks();
            // Printed only when the scale changed, not when the size changed at the same scale.
            if (scale != mc.method_22683().method_4495()) System.out.println("window: gui " + mc.method_22683().method_4486() + "x" + mc.method_22683().method_4502());
        }
    }

    /** The server writes the payload with its codec; the client receives the bytes. */
    private <T extends class_8710> void serverSends(class_8710.class_9154<T> type, class_9139<class_9129, T> codec, T payload) {
        // The payload goes through the client's real decoding: it is encoded into a fresh buffer,
        // its readable bytes are copied out and handed to receive under the type's id.
        class_9129 buf = new class_9129(Unpooled.buffer(), class_5455.field_40585);
        codec.encode(buf, payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        ClientPlayNetworking.receive(type.id(), bytes);
    }

    private void moveTo(String[] a) {
        mouseX = Double.parseDouble(a[0]);
        mouseY = Double.parseDouble(a[1]);
        double scale = mc.method_22683().method_4495();
        // The stored cursor is in window pixels: for example, gui 320,180 at scale 2 becomes
        // 640,360.
        mc.field_1729.setPos(mouseX * scale, mouseY * scale);
    }

    private static int button(String[] a) {
        // The optional third number is the mouse button; without it, button 0.
        return a.length > 2 ? Integer.parseInt(a[2]) : 0;
    }

    /** Real time passes: a client tick and a frame every 50 ms. */
    private void waitFor(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            // Each pass sleeps at most 50 ms and at least 1 ms, then ticks and renders, so "wait
            // 120" gives about three ticks (50, 50, 20) and "wait 0" gives none.
            Thread.sleep(Math.min(TICK_MS, Math.max(1, end - System.currentTimeMillis())));
            mc.tick();
            render();
        }
    }

    private class_332 render() {
        class_332 g = new class_332(mc);
        // With no screen open the frame stays empty; the pointer is truncated to whole gui units.
        if (mc.field_1755 != null) mc.field_1755.method_25394(g, (int) mouseX, (int) mouseY, 0f);
        return g;
    }

    private static void printFrame(class_332 g) {
        for (class_332.Entry entry : g.frame()) System.out.println("  " + entry);
    }

    /** The body that GuiGraphicsMixin injects into the game's item drawing, in a slot at 8,8. */
    private void drawItem(String json) {
        class_1799 stack = new class_1799(new class_1792(), 1);
        // The script's JSON object is turned into a tag and stored on a new stack under the
        // component field_49628, which is where CardThumbnails.render looks for card data.
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag(JsonParser.parseString(json).getAsJsonObject())));
        class_332 g = new class_332(mc);
        boolean art = CardThumbnails.render(g, stack, 8, 8, 0);
        if (!art) g.method_51427(stack, 8, 8);
        printFrame(g);
        System.out.println("item: " + (art ? "card art replaced the sprite" : "the item sprite was drawn"));
    }

    private static class_2487 tag(JsonObject json) {
        class_2487 tag = new class_2487();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            JsonElement v = e.getValue();
            // Nested objects recurse; booleans and numbers get typed tags (numbers read through
            // getAsInt, so a fraction is cut to an int), and anything else is stored as a string.
            if (v.isJsonObject()) tag.method_10566(e.getKey(), tag(v.getAsJsonObject()));
            else if (v.getAsJsonPrimitive().isBoolean()) tag.method_10556(e.getKey(), v.getAsBoolean());
            else if (v.getAsJsonPrimitive().isNumber()) tag.method_10569(e.getKey(), v.getAsInt());
            else tag.method_10582(e.getKey(), v.getAsString());
        }
        return tag;
    }

    /** Builds a record from JSON; a field the JSON leaves out is "", 0, false, an empty list or an empty record. */
    @SuppressWarnings("unchecked")
    private static <T> T record(Class<T> type, JsonElement json) throws ReflectiveOperationException {
        // JSON that is missing or not an object is treated as {}, so every component gets its
        // default.
        JsonObject object = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        RecordComponent[] components = type.getRecordComponents();
        Object[] values = new Object[components.length];
        Class<?>[] types = new Class<?>[components.length];
        for (int i = 0; i < components.length; i++) {
            types[i] = components[i].getType();
            values[i] = value(components[i].getGenericType(), object.get(components[i].getName()));
        }
        // Values are passed in component order to the constructor whose parameter types match the
        // components.
        return (T) type.getDeclaredConstructor(types).newInstance(values);
    }

    private static Object value(Type type, JsonElement json) throws ReflectiveOperationException {
        // Any parameterized type is treated as a list of its first type argument; a missing array
        // gives an empty list.
        if (type instanceof ParameterizedType list) {
            List<Object> out = new ArrayList<>();
            if (json != null) for (JsonElement e : json.getAsJsonArray()) out.add(value(list.getActualTypeArguments()[0], e));
            return out;
        }
        Class<?> c = (Class<?>) type;
        // A record component recurses even when its JSON is missing, which yields a record filled
        // with defaults.
        if (c.isRecord()) return record(c, json);
        // Missing int or Integer becomes 0, boolean false, String ""; any other missing type
        // becomes null.
        if (json == null) return c == int.class || c == Integer.class ? 0 : c == boolean.class ? false : c == String.class ? "" : null;
        return GSON.fromJson(json, c);
    }
}
