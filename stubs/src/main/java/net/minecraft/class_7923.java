// Stand-in for Minecraft 1.21.1 (intermediary names): Registries. The game fills them at
// bootstrap; here the stand-in's whole content is made and registered when this class loads.
package net.minecraft;

public final class class_7923 {
    /** BLOCK */
    public static final class_7922<class_2248> field_41175 = new class_7922<>("air");
    /** ITEM */
    public static final class_7922<class_1792> field_41178 = new class_7922<>("air");
    /** ENTITY_TYPE */
    public static final class_7922<class_1299<?>> field_41177 = new class_7922<>("pig");
    /** FLUID */
    public static final class_7922<class_3611> field_41173 = new class_7922<>("empty");

    static {
        field_41173.register("empty", class_3611.EMPTY);
        class_3609 water = field_41173.register("water", new class_3609(true));
        class_3609 flowingWater = field_41173.register("flowing_water", new class_3609(false));
        class_3609 lava = field_41173.register("lava", new class_3609(true));
        class_3609 flowingLava = field_41173.register("flowing_lava", new class_3609(false));

        block("air", null, null);
        for (String path : new String[]{"stone", "dirt", "grass_block", "cobblestone", "sand", "gravel",
                "oak_log", "oak_planks", "glass", "obsidian", "bedrock", "spawner", "coal_ore", "iron_ore", "diamond_ore"}) {
            block(path, null, null);
            field_41178.register(path, new class_1792(64));
        }
        block("water", water, flowingWater);
        block("lava", lava, flowingLava);

        field_41178.register("air", new class_1792(64));
        for (String path : new String[]{"bucket", "water_bucket", "lava_bucket"}) {
            // Water and lava buckets stack to 16 here, as the empty bucket does, while in the game
            // they stack to 1.
            field_41178.register(path, new class_1792(16));
        }
        for (String path : new String[]{"beef", "leather", "porkchop", "mutton", "white_wool", "chicken", "feather",
                "rabbit", "rabbit_hide", "rotten_flesh", "bone", "arrow", "gunpowder", "string", "spider_eye",
                "ender_pearl", "blaze_rod", "ghast_tear", "glass_bottle", "glowstone_dust", "redstone", "slime_ball",
                "magma_cream", "phantom_membrane", "prismarine_shard", "cod", "wither_skeleton_skull", "iron_ingot",
                "snowball", "ink_sac", "salmon", "tropical_fish", "pufferfish", "seagrass", "iron_axe",
                "totem_of_undying", "saddle", "shulker_shell", "gold_ingot"}) {
            // Every item in this list stacks to 64, including ones the game caps lower:
            // ender_pearl and snowball at 16, and iron_axe, saddle and totem_of_undying at 1.
            field_41178.register(path, new class_1792(64));
        }

        for (String path : new String[]{"cow", "pig", "sheep", "chicken"}) {
            field_41177.register(path, new class_1299<>(displayName(path), class_1429::new));
        }
        for (String path : new String[]{"wolf", "cat"}) {
            field_41177.register(path, new class_1299<>(displayName(path), class_1321::new));
        }
        field_41177.register("villager", new class_1299<>("Villager", class_1646::new));
        for (String path : new String[]{"zombie", "skeleton", "iron_golem"}) {
            field_41177.register(path, new class_1299<>(displayName(path), class_1309::new));
        }
        field_41177.register("item", new class_1299<>("Item", (type, world) -> new class_1542(world, 0, 0, 0, class_1799.field_8037)));
        field_41177.register("player", new class_1299<>("Player", (type, world) -> new class_3222(world)));
    }

    private class_7923() {
    }

    private static void block(String path, class_3609 still, class_3609 flowing) {
        field_41175.register(path, new class_2248(displayName(path), still, flowing));
    }

    /** "oak_log" gives "Oak Log". */
    static String displayName(String path) {
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) {
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }
}
