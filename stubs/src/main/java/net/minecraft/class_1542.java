// Stand-in for Minecraft 1.21.1 (intermediary names): ItemEntity, a stack lying in the world.
package net.minecraft;

public class class_1542 extends class_1297 {
    private final class_1799 stack;
    private int pickupDelay;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(class_7923.field_41177.method_10223(class_2960.method_12829("item")), world);
        this.stack = stack;
        method_5808(x, y, z, 0, 0);
    }

    /** setPickupDelay */
    public void method_6982(int pickupDelay) {
        this.pickupDelay = pickupDelay;
    }

    /** Host side. */
    public class_1799 getStack() {
        return stack;
    }
}
