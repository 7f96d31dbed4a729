// Stand-in for Minecraft 1.21.1 (intermediary names): Blocks.
package net.minecraft;

public final class class_2246 {
    /** AIR */
    public static final class_2248 field_10124 = block("air");
    /** STONE */
    public static final class_2248 field_10340 = block("stone");

    private class_2246() {
    }

    private static class_2248 block(String path) {
        // Looks blocks up, where the game's Blocks registers them.
        return class_7923.field_41175.method_10223(class_2960.method_12829(path));
    }
}
