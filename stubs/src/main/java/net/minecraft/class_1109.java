/*
 * Stand-in of Minecraft 1.21.1's SimpleSoundInstance: a sound event with its pitch and volume.
 */
package net.minecraft;

public record class_1109(class_3414 event, float pitch, float volume) {
    public static class_1109 method_4757(class_3414 event, float pitch, float volume) {
        return new class_1109(event, pitch, volume);
    }

    @Override
    public String toString() {
        return String.format("%s pitch %.2f volume %.2f", event, pitch, volume);
    }
}
