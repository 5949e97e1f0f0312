/*
 * Stand-in of Fabric Loader's FabricLoader. The game dir comes from the system property
 * stubs.gameDir (else the working directory) and the config dir is gameDir/config. The mods are
 * the fabric.mod.json files on the class path.
 */
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of(System.getProperty("stubs.gameDir", "")).toAbsolutePath();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    /**
     * Fabric Loader answers from the mods loaded at startup, including built-in ones such as
     * minecraft; this stub rereads the class path on every call and knows only mods with a
     * fabric.mod.json there, the first matching id winning.
     */
    public Optional<ModContainer> getModContainer(String id) {
        try {
            Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    if (id.equals(mod.get("id").getAsString())) {
                        String version = mod.get("version").getAsString();
                        ModMetadata metadata = new ModMetadata() {
                            @Override
                            public String getId() {
                                return id;
                            }

                            @Override
                            public Version getVersion() {
                                return () -> version;
                            }
                        };
                        return Optional.of(() -> metadata);
                    }
                }
            }
            return Optional.empty();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
