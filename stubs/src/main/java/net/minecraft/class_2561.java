/*
 * Stand-in of Minecraft 1.21.1's Component: literal, translatable and empty texts, and the JSON
 * text parser (class_2562, Component.Serializer), built on Gson.
 */
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public interface class_2561 {
    String getString();

    class_2583 method_10866();

    class_5250 method_27661();

    static class_5250 method_43470(String text) {
        return class_5250.literal(text);
    }

    static class_5250 method_43469(String key, Object... args) {
        return class_5250.translatable(key, args);
    }

    static class_5250 method_43473() {
        return class_5250.literal("");
    }

    /** Component.Serializer. */
    final class class_2562 {
        private class_2562() {
        }

        public static class_5250 method_10877(String json, class_7225.class_7874 registries) {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonNull() ? null : parse(element);
        }

        private static class_5250 parse(JsonElement element) {
            if (element.isJsonPrimitive()) {
                return class_5250.literal(element.getAsString());
            }
            if (element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();
                if (array.isEmpty()) throw new JsonParseException("Unexpected empty array of components");
                class_5250 first = parse(array.get(0));
                for (int i = 1; i < array.size(); i++) first.method_10852(parse(array.get(i)));
                return first;
            }
            if (!element.isJsonObject()) throw new JsonParseException("Don't know how to turn " + element + " into a Component");
            JsonObject object = element.getAsJsonObject();
            class_5250 out;
            if (object.has("text")) {
                out = class_5250.literal(object.get("text").getAsString());
            } else if (object.has("translate")) {
                Object[] args = new Object[0];
                if (object.has("with")) {
                    JsonArray with = object.getAsJsonArray("with");
                    args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) {
                        JsonElement arg = with.get(i);
                        args[i] = arg.isJsonPrimitive() ? arg.getAsString() : parse(arg);
                    }
                }
                out = class_5250.translatable(object.get("translate").getAsString(), args);
            } else {
                // The game also accepts score, selector, keybind and nbt contents, which throw
                // here.
                throw new JsonParseException("Don't know how to turn " + object + " into a Component");
            }
            // Only color is read: the game also applies bold, italic, click, hover and the other
            // style fields, which are dropped here.
            if (object.has("color")) {
                Integer rgb = class_2583.parseColor(object.get("color").getAsString());
                if (rgb == null) throw new JsonParseException("Invalid color " + object.get("color"));
                out.method_54663(rgb);
            }
            if (object.has("extra")) {
                for (JsonElement extra : object.getAsJsonArray("extra")) out.method_10852(parse(extra));
            }
            return out;
        }
    }
}
