// Stand-in for Minecraft 1.21.1 (intermediary names): FlowableFluid, water or lava, either the
// still (source) variant or the flowing one.
package net.minecraft;

public class class_3609 extends class_3611 {
    final boolean still;

    class_3609(boolean still) {
        this.still = still;
    }
}
