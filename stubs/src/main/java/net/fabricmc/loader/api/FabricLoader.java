// Stand-in for Fabric Loader: finds the mods on the class path by their fabric.mod.json and
// starts their main entrypoints, and tells mods where their config files go.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Enumeration;

import net.fabricmc.api.ModInitializer;

public final class FabricLoader {
    /** Names the config folder; without it, config/ under the working directory is used. */
    public static final String CONFIG_DIR_PROPERTY = "standin.configDir";

    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Path.of(System.getProperty(CONFIG_DIR_PROPERTY, "config")).toAbsolutePath();
    }

    /** Host side: creates each mod's entrypoints.main classes and calls onInitialize on them. */
    public void initializeMods() throws Exception {
        ClassLoader loader = FabricLoader.class.getClassLoader();
        Enumeration<URL> manifests = loader.getResources("fabric.mod.json");
        while (manifests.hasMoreElements()) {
            JsonObject manifest;
            try (Reader reader = new InputStreamReader(manifests.nextElement().openStream(), StandardCharsets.UTF_8)) {
                manifest = JsonParser.parseReader(reader).getAsJsonObject();
            }
            JsonObject entrypoints = manifest.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("main")) continue;
            for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
                String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                Object mod = Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
                ((ModInitializer) mod).onInitialize();
            }
        }
    }
}
