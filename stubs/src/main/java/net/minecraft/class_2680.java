// Stand-in for Minecraft 1.21.1 (intermediary names): BlockState, a block with its level (only
// water and lava use the level).
package net.minecraft;

public class class_2680 {
    private final class_2248 block;
    private final int level;

    public class_2680(class_2248 block, int level) {
        this.block = block;
        this.level = level;
    }

    /** getBlock */
    public class_2248 method_26204() {
        return block;
    }

    /** isAir */
    public boolean method_26215() {
        return block == class_2246.field_10124;
    }

    /** getFluidState */
    public class_3610 method_26227() {
        return block.fluidState(level);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2680 s && s.block == block && s.level == level;
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + level;
    }
}
