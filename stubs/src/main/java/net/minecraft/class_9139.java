/*
 * Stand-in of Minecraft 1.21.1's StreamCodec: encodes a value into a buffer and decodes it back.
 */
package net.minecraft;

public interface class_9139<B, T> {
    T decode(B buf);

    void encode(B buf, T value);
}
