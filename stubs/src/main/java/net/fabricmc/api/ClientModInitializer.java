/*
 * Stand-in of Fabric Loader's ClientModInitializer: the "client" entrypoint of fabric.mod.json.
 */
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
