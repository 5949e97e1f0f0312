/*
 * Stand-in of Fabric Loader's Version.
 */
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
