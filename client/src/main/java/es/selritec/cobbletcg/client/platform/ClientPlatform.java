/*
 * Gathers what each loader must supply: the config and game directories, the version string, and
 * packet sending, where canSend tells whether the server accepts a payload type.
 */
package es.selritec.cobbletcg.client.platform;

import java.nio.file.Path;

import net.minecraft.class_8710;

/** Implemented once per loader. */
public interface ClientPlatform {
    Path configDir();

    Path gameDir();

    String version();

    /** Whether the server is currently able to handle the given packet. */
    boolean canSend(class_8710.class_9154<?> type);

    /** Sends a packet to the server. */
    void send(class_8710 payload);
}
