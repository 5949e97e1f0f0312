/*
 * Resolves UI text by key, preferring the JSON component strings the server last pushed and
 * falling back to the client's own lang key with the cobbletcg_client. prefix. Server strings and
 * parsed results live in two static maps that set() and clear() always reset together, so a new
 * table never serves stale parses.
 */
package es.selritec.cobbletcg.client;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5455;
import net.minecraft.class_7225;

/**
 * The UI strings pushed by the server. This store resolves keys from the server-pushed table and
 * falls back to the client's own cobbletcg_client lang for anything the server didn't send.
 */
public final class ClientTexts {

    private static final Gson GSON = new Gson();
    private static final Map<String, String> SERVER = new HashMap<>();
    /**
     * Holds only parses made without placeholders, since substituted results differ per call.
     */
    private static final Map<String, class_2561> CACHE = new HashMap<>();

    private ClientTexts() {}

    public static void set(Map<String, String> texts) {
        SERVER.clear();
        SERVER.putAll(texts);
        CACHE.clear();
    }

    public static void clear() {
        SERVER.clear();
        CACHE.clear();
    }

    /** Resolves a server key from the pushed table, else the same key in the client's own lang. */
    public static class_2561 get(String key, Object... placeholders) {
        String json = SERVER.get(key);
        if (json != null) {
            if (placeholders.length == 0) {
                class_2561 cached = CACHE.get(key);
                if (cached != null) return cached;
            }
            // %name% placeholders are substituted as plain text before parsing — no format-code
            // injection from player-provided values.
            for (int i = 0; i + 1 < placeholders.length; i += 2) {
                String value = GSON.toJson(String.valueOf(placeholders[i + 1]));
                // Strip the surrounding JSON quotes; keep the escaping so the value can't break out
                // of the JSON string.
                value = value.substring(1, value.length() - 1);
                json = json.replace("%" + placeholders[i] + "%", value);
            }
            try {
                class_2561 parsed = class_2561.class_2562.method_10877(json, registries());
                if (parsed != null) {
                    if (placeholders.length == 0) CACHE.put(key, parsed);
                    return parsed;
                }
            } catch (Exception e) {
                CobbleTCGClient.LOGGER.debug("Bad server text for {}: {}", key, e.toString());
            }
        }
        // The lang fallback passes only the values, in order, as positional arguments: ("a", 1,
        // "b", 2) passes [1, 2].
        Object[] args = new Object[placeholders.length / 2];
        for (int i = 0; i < args.length; i++) args[i] = placeholders[i * 2 + 1];
        return class_2561.method_43469("cobbletcg_client." + key, args);
    }

    private static class_7225.class_7874 registries() {
        class_310 mc = class_310.method_1551();
        // Uses the registries from method_1562() when it is non-null, otherwise the static
        // field_40585.
        return mc.method_1562() != null ? mc.method_1562().method_29091() : class_5455.field_40585;
    }
}
