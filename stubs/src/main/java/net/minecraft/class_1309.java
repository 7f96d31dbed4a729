// Stand-in for Minecraft 1.21.1 (intermediary names): LivingEntity. Mobs here hold nothing.
package net.minecraft;

public class class_1309 extends class_1297 {
    private boolean baby;

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /** getMainHandStack */
    public class_1799 method_6047() {
        // Always the empty stack, because mobs here carry nothing; the game returns what the mob
        // holds.
        return class_1799.field_8037;
    }

    /** getOffHandStack */
    public class_1799 method_6079() {
        return class_1799.field_8037;
    }

    /** getStackInHand */
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.MAIN_HAND ? method_6047() : method_6079();
    }

    /** isBaby */
    public boolean method_6109() {
        return baby;
    }

    /** Host side. */
    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    @Override
    public class_2487 method_5647(class_2487 nbt) {
        super.method_5647(nbt);
        nbt.put("IsBaby", baby);
        return nbt;
    }

    @Override
    public void method_5651(class_2487 nbt) {
        super.method_5651(nbt);
        baby = nbt.getBoolean("IsBaby");
    }
}
