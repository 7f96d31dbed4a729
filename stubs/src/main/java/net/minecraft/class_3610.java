// Stand-in for Minecraft 1.21.1 (intermediary names): FluidState, the fluid a block holds.
package net.minecraft;

public class class_3610 {
    private final class_3611 fluid;

    class_3610(class_3611 fluid) {
        this.fluid = fluid;
    }

    /** isEmpty */
    public boolean method_15769() {
        return fluid == class_3611.EMPTY;
    }

    /** isStill: a source block */
    public boolean method_15771() {
        return fluid instanceof class_3609 flowable && flowable.still;
    }

    /** getFluid */
    public class_3611 method_15772() {
        return fluid;
    }
}
