// Stand-in for Minecraft 1.21.1 (intermediary names): Fluids.
package net.minecraft;

public final class class_3612 {
    /** WATER */
    public static final class_3609 field_15910 = fluid("water");
    /** FLOWING_WATER */
    public static final class_3609 field_15909 = fluid("flowing_water");
    /** LAVA */
    public static final class_3609 field_15908 = fluid("lava");
    /** FLOWING_LAVA */
    public static final class_3609 field_15907 = fluid("flowing_lava");

    private class_3612() {
    }

    private static class_3609 fluid(String path) {
        // Looks fluids up, where the game's Fluids registers them.
        return (class_3609) class_7923.field_41173.method_10223(class_2960.method_12829(path));
    }
}
