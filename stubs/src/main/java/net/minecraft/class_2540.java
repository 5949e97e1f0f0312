/*
 * Stand-in of Minecraft 1.21.1's FriendlyByteBuf for building and running the mod without the
 * game. It wraps a netty ByteBuf and writes varints, UTF strings, booleans and big-endian ints as
 * the game does.
 */
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public class class_2540 {
    private static final int MAX_STRING = 32767;

    private final ByteBuf source;

    public class_2540(ByteBuf source) {
        this.source = source;
    }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = source.readByte();
            value |= (b & 0x7F) << (i * 7);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public class_2540 method_10814(String value) {
        // The game throws netty's EncoderException for either size limit, not
        // IllegalStateException.
        if (value.length() > MAX_STRING) {
            throw new IllegalStateException("String too big (was " + value.length() + " characters, max " + MAX_STRING + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > MAX_STRING * 3) {
            throw new IllegalStateException("String too big (was " + bytes.length + " bytes encoded)");
        }
        method_10804(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String method_19772() {
        int length = method_10816();
        // Where this stub throws IllegalStateException or, for a short buffer,
        // IndexOutOfBoundsException, the game throws netty's DecoderException.
        if (length < 0 || length > MAX_STRING * 3) {
            throw new IllegalStateException("The received encoded string buffer length is invalid: " + length);
        }
        if (length > source.readableBytes()) {
            throw new IndexOutOfBoundsException("Not enough bytes in buffer, expected " + length);
        }
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        String value = new String(bytes, StandardCharsets.UTF_8);
        if (value.length() > MAX_STRING) {
            throw new IllegalStateException("The received string length is longer than maximum allowed");
        }
        return value;
    }

    public class_2540 method_52964(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public class_2540 method_53002(int value) {
        source.writeInt(value);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public class_2540 readBytes(byte[] target) {
        source.readBytes(target);
        return this;
    }
}
