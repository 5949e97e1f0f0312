/*
 * Stand-in of Minecraft 1.21.1's ClientPacketListener: the connection to a server. Its tab list
 * is empty here, so no player has an entry.
 */
package net.minecraft;

import java.util.UUID;

public class class_634 {
    public class_5455 method_29091() {
        return class_5455.field_40585;
    }

    public class_640 method_2871(UUID id) {
        return null;
    }
}
