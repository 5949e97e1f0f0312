/*
 * Stand-in of Minecraft 1.21.1's CustomData: an item's custom data, kept as a private copy of a
 * CompoundTag.
 */
package net.minecraft;

public final class class_9279 {
    private final class_2487 tag;

    private class_9279(class_2487 tag) {
        this.tag = tag;
    }

    public static class_9279 method_57456(class_2487 tag) {
        return new class_9279(tag.method_10707());
    }

    public class_2487 method_57463() {
        return tag.method_10707();
    }
}
