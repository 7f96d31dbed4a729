// Stand-in for Minecraft 1.21.1 (intermediary names): Fluid.
package net.minecraft;

public class class_3611 {
    /** Fluids.EMPTY, the fluid of every block that holds none. */
    static final class_3611 EMPTY = new class_3611();
}
