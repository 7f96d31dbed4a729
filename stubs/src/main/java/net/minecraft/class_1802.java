// Stand-in for Minecraft 1.21.1 (intermediary names): Items, the ones the mod names.
package net.minecraft;

/**
 * Holds 42 of the game's items, each looked up by id in the item registry rather than registered
 * here as the game's Items class does.
 */
public final class class_1802 {
    public static final class_1792 field_8550 = item("bucket");
    public static final class_1792 field_8705 = item("water_bucket");
    public static final class_1792 field_8187 = item("lava_bucket");
    public static final class_1792 field_8046 = item("beef");
    public static final class_1792 field_8745 = item("leather");
    public static final class_1792 field_8389 = item("porkchop");
    public static final class_1792 field_8748 = item("mutton");
    public static final class_1792 field_19044 = item("white_wool");
    public static final class_1792 field_8726 = item("chicken");
    public static final class_1792 field_8153 = item("feather");
    public static final class_1792 field_8504 = item("rabbit");
    public static final class_1792 field_8245 = item("rabbit_hide");
    public static final class_1792 field_8511 = item("rotten_flesh");
    public static final class_1792 field_8606 = item("bone");
    public static final class_1792 field_8107 = item("arrow");
    public static final class_1792 field_8054 = item("gunpowder");
    public static final class_1792 field_8276 = item("string");
    public static final class_1792 field_8680 = item("spider_eye");
    public static final class_1792 field_8634 = item("ender_pearl");
    public static final class_1792 field_8894 = item("blaze_rod");
    public static final class_1792 field_8070 = item("ghast_tear");
    public static final class_1792 field_8469 = item("glass_bottle");
    public static final class_1792 field_8601 = item("glowstone_dust");
    public static final class_1792 field_8725 = item("redstone");
    public static final class_1792 field_8777 = item("slime_ball");
    public static final class_1792 field_8135 = item("magma_cream");
    public static final class_1792 field_8614 = item("phantom_membrane");
    public static final class_1792 field_8662 = item("prismarine_shard");
    public static final class_1792 field_8429 = item("cod");
    public static final class_1792 field_8791 = item("wither_skeleton_skull");
    public static final class_1792 field_8620 = item("iron_ingot");
    public static final class_1792 field_8543 = item("snowball");
    public static final class_1792 field_8794 = item("ink_sac");
    public static final class_1792 field_8209 = item("salmon");
    public static final class_1792 field_8846 = item("tropical_fish");
    public static final class_1792 field_8323 = item("pufferfish");
    public static final class_1792 field_8158 = item("seagrass");
    public static final class_1792 field_8475 = item("iron_axe");
    public static final class_1792 field_8288 = item("totem_of_undying");
    public static final class_1792 field_8175 = item("saddle");
    public static final class_1792 field_8815 = item("shulker_shell");
    public static final class_1792 field_8695 = item("gold_ingot");

    private class_1802() {
    }

    private static class_1792 item(String path) {
        return class_7923.field_41178.method_10223(class_2960.method_12829(path));
    }
}
