/*
 * Stand-in of Fabric Loader's ModInitializer: the "main" entrypoint of fabric.mod.json.
 */
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
