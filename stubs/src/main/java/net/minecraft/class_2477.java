/*
 * Stand-in of Minecraft 1.21.1's Language: the English texts of every assets/NAMESPACE/lang/en_us.json
 * on the class path, loaded once, as the game loads each mod's language file.
 */
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class class_2477 {
    private static class_2477 instance;

    private final Map<String, String> texts = new HashMap<>();

    private class_2477() {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            for (String file : langFiles(loader)) {
                for (Enumeration<URL> urls = loader.getResources(file); urls.hasMoreElements(); ) {
                    try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        Map<String, String> entries = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType());
                        // The game's loader rewrites %d and %f style placeholders in each text to
                        // %s; this stub keeps texts as written.
                        if (entries != null) texts.putAll(entries);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not load the language", e);
        }
    }

    /** The assets/NAMESPACE/lang/en_us.json names found in every class-path folder and jar. */
    private static List<String> langFiles(ClassLoader loader) throws IOException {
        List<String> out = new ArrayList<>();
        for (Enumeration<URL> roots = loader.getResources("assets"); roots.hasMoreElements(); ) {
            URL root = roots.nextElement();
            if (root.getProtocol().equals("file")) {
                File[] namespaces = new File(root.getPath().replace("%20", " ")).listFiles(File::isDirectory);
                if (namespaces == null) continue;
                for (File ns : namespaces) {
                    String name = "assets/" + ns.getName() + "/lang/en_us.json";
                    if (new File(ns, "lang/en_us.json").isFile() && !out.contains(name)) out.add(name);
                }
            } else if (root.getProtocol().equals("jar")) {
                try (JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile()) {
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        String name = entries.nextElement().getName();
                        if (name.matches("assets/[^/]+/lang/en_us\\.json") && !out.contains(name)) out.add(name);
                    }
                }
            }
        }
        return out;
    }

    /**
     * The game swaps this instance for the selected language on each resource reload; here one
     * English instance is built on first call and kept.
     */
    public static synchronized class_2477 method_10517() {
        if (instance == null) instance = new class_2477();
        return instance;
    }

    public String method_48307(String key) {
        return texts.getOrDefault(key, key);
    }

    public boolean method_4678(String key) {
        return texts.containsKey(key);
    }
}
