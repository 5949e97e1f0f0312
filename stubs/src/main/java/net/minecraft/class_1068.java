/*
 * Stand-in of Minecraft 1.21.1's DefaultPlayerSkin: one of the default skins, picked by UUID.
 */
package net.minecraft;

import java.util.UUID;

public final class class_1068 {
    private static final String[] SKINS = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    private class_1068() {
    }

    public static class_8685 method_4648(UUID id) {
        String name = SKINS[Math.floorMod(id.hashCode(), SKINS.length)];
        return new class_8685(class_2960.method_60655("minecraft", "textures/entity/player/wide/" + name + ".png"));
    }
}
