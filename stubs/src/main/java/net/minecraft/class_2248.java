// Stand-in for Minecraft 1.21.1 (intermediary names): Block. Water and lava carry a level 0-7
// in their states; level 0 is a source.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2248 {
    private static final class_3610 NO_FLUID = new class_3610(class_3611.EMPTY);

    private final String name;
    private final class_3610 stillFluid;
    private final class_3610 flowingFluid;
    private final class_2680 defaultState;

    class_2248(String name, class_3609 still, class_3609 flowing) {
        this.name = name;
        this.stillFluid = still != null ? new class_3610(still) : NO_FLUID;
        this.flowingFluid = flowing != null ? new class_3610(flowing) : NO_FLUID;
        this.defaultState = new class_2680(this, 0);
    }

    /** getName */
    public class_5250 method_9518() {
        return class_2561.method_43470(name);
    }

    /** getDefaultState */
    public class_2680 method_9564() {
        return defaultState;
    }

    class_3610 fluidState(int level) {
        return level == 0 ? stillFluid : flowingFluid;
    }

    /** getDroppedStacks: one of the block's item; nothing for a block without an item. */
    public static List<class_1799> method_9609(class_2680 state, class_3218 world, class_2338 pos,
                                               class_2586 blockEntity, class_1297 entity, class_1799 tool) {
        List<class_1799> drops = new ArrayList<>();
        class_1792 item = class_7923.field_41178.method_10223(class_7923.field_41175.method_10221(state.method_26204()));
        class_1799 stack = new class_1799(item, 1);
        if (!stack.method_7960()) drops.add(stack);
        return drops;
    }
}
