/*
 * Stand-in of Minecraft 1.21.1's TextureManager: the textures registered by id. Releasing one
 * closes it, as the game does.
 */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public void method_4615(class_2960 id) {
        class_1044 old = textures.remove(id);
        if (old != null) old.close();
    }

    /** The texture registered under id, or null (the game would load it from resources). */
    public class_1044 method_4619(class_2960 id) {
        return textures.get(id);
    }
}
