/*
 * Holds every mod setting as a public field, in one shared instance that Gson reads from and
 * writes to a JSON file in the loader's config directory. get() loads it lazily on first use.
 * load() replaces the instance with the file's contents, or with defaults when the file is absent,
 * empty or unreadable, and then always calls save(), so the file on disk is rewritten to match
 * what is in memory. Callers read the fields directly and use the tick helpers to turn
 * second-based timeouts into server ticks.
 */
package com.welletra;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public class ModConfig {

    /**
     * Pretty printing writes the saved file indented, one field per line, so it can be edited by
     * hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
        .getConfigDir().resolve("mass-block-breaker.json");

    /**
     * Stays null until the first get() or load().
     */
    private static ModConfig INSTANCE;

    // Core settings
    public boolean enabled = true;
    public boolean requireCreativeMode = false;
    public boolean requireOperator = true;

    // Block breaking settings
    public boolean blockBreakEnabled = true;
    public int blockRadius = 100;
    public double blockConfirmationTimeoutSeconds = 5.0;
    public int maxBlocksPerOperation = 500000;
    public int blocksPerTick = 5000;
    public boolean blockDropItems = false;
    /**
     * Filled by the constructor. If the JSON file has this key, Gson sets the field to the list
     * from the file, which replaces these defaults instead of merging with them.
     */
    public List<String> blacklistedBlocks = new ArrayList<>();

    // Chain reaction settings
    public boolean chainModeEnabled = false;
    public int chainMaxBlocks = 100000;

    // Replace mode settings
    public boolean replaceModeEnabled = false;
    public String replaceWithBlock = "minecraft:air";

    // Wave/shockwave settings
    public boolean waveModeEnabled = false;
    public int waveBlocksPerRing = 500;
    public int waveDelayTicks = 2;  // Delay between waves

    // Preview settings
    public boolean previewEnabled = false;
    public int previewDurationSeconds = 10;
    public boolean particlesEnabled = true;
    public int particleDensity = 3;  // How many particles per block to show

    // Flatten mode settings
    public boolean flattenEnabled = false;
    public int flattenY = 64;  // Y level to flatten to
    public String flattenFillBlock = "minecraft:stone";  // Block to fill below
    public boolean flattenFillBelow = true;  // Fill blocks below target Y

    // Timelapse settings
    public boolean timelapseEnabled = false;
    public int timelapseLayerDelayTicks = 5;  // Delay between layers
    public int timelapseBlocksPerLayer = 1000;  // Max blocks per layer
    public boolean timelapseOutwardExpand = true;  // Expand outward during timelapse

    // Entity killing settings
    public boolean entityKillEnabled = true;
    public int entityRadius = 100;
    public double entityConfirmationTimeoutSeconds = 5.0;
    public int maxEntitiesPerOperation = 10000;
    public int entitiesPerTick = 500;
    public boolean entityDropLoot = false;  // If false, entities drop no items
    public boolean entityDropXp = false;    // If false, entities drop no XP

    // Entity filter settings
    public boolean entityKillNamed = false;
    public boolean entityKillBabies = true;
    public boolean entityKillTamed = false;
    public boolean entityKillVillagers = false;
    public boolean entityKillPlayers = false;

    public List<String> blacklistedEntities = new ArrayList<>();

    // Liquid removal settings
    public boolean liquidEnabled = true;
    public int liquidRadius = 100;
    public double liquidConfirmationTimeoutSeconds = 5.0;
    public int maxLiquidBlocksPerOperation = 500000;
    public int liquidBlocksPerTick = 10000;
    public boolean liquidRemoveSourceOnly = true;  // true = only source blocks, false = include flowing

    /**
     * Gson calls this no-argument constructor when it deserializes, so any field missing from the
     * file keeps the default set here.
     */
    public ModConfig() {
        // Default blacklist - common unbreakable/dangerous blocks
        blacklistedBlocks.add("minecraft:bedrock");
        blacklistedBlocks.add("minecraft:end_portal_frame");
        blacklistedBlocks.add("minecraft:end_portal");
        blacklistedBlocks.add("minecraft:nether_portal");
        blacklistedBlocks.add("minecraft:barrier");
        blacklistedBlocks.add("minecraft:command_block");
        blacklistedBlocks.add("minecraft:chain_command_block");
        blacklistedBlocks.add("minecraft:repeating_command_block");
        blacklistedBlocks.add("minecraft:structure_block");
        blacklistedBlocks.add("minecraft:jigsaw");
        blacklistedBlocks.add("minecraft:spawner");

        // Default entity blacklist - bosses and important mobs
        blacklistedEntities.add("minecraft:ender_dragon");
        blacklistedEntities.add("minecraft:wither");
        blacklistedEntities.add("minecraft:warden");
        blacklistedEntities.add("minecraft:iron_golem");
        blacklistedEntities.add("minecraft:snow_golem");
    }

    public static ModConfig get() {
        if (INSTANCE == null) {
            load();
        }
        return INSTANCE;
    }

    public static void load() {
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                INSTANCE = GSON.fromJson(reader, ModConfig.class);
                // Gson returns null for an empty document, so an empty file also falls back to
                // defaults.
                if (INSTANCE == null) {
                    INSTANCE = new ModConfig();
                }
            } catch (Exception e) {
                System.err.println("[Obliterator] Failed to load config, using defaults.");
                e.printStackTrace();
                INSTANCE = new ModConfig();
            }
        } else {
            INSTANCE = new ModConfig();
        }
        // If the JSON was malformed, this save overwrites the file with the defaults now in
        // memory.
        save();
    }

    public static void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(INSTANCE, writer);
            }
        } catch (IOException e) {
            System.err.println("[Obliterator] Failed to save config.");
            e.printStackTrace();
        }
    }

    /**
     * Twenty server ticks make one second, and the cast truncates: 5.0 s gives 100 ticks, and 0.26
     * s gives 5.2, which becomes 5.
     */
    public long getBlockConfirmationTimeoutTicks() {
        return (long) (blockConfirmationTimeoutSeconds * 20);
    }

    public long getEntityConfirmationTimeoutTicks() {
        return (long) (entityConfirmationTimeoutSeconds * 20);
    }

    public long getLiquidConfirmationTimeoutTicks() {
        return (long) (liquidConfirmationTimeoutSeconds * 20);
    }
}
