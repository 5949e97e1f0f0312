/*
 * Stand-in of Minecraft 1.21.1's RegistryFriendlyByteBuf: a FriendlyByteBuf made with the
 * registries.
 */
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_9129 extends class_2540 {
    public class_9129(ByteBuf source, class_5455 registryAccess) {
        super(source);
    }
}
