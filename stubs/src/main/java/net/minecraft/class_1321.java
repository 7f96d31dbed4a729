// Stand-in for Minecraft 1.21.1 (intermediary names): TameableEntity.
package net.minecraft;

public class class_1321 extends class_1429 {
    private boolean tamed;

    public class_1321(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /** isTamed */
    public boolean method_6181() {
        return tamed;
    }

    /** Host side. */
    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }

    @Override
    public class_2487 method_5647(class_2487 nbt) {
        super.method_5647(nbt);
        // Saves a Tame flag; the game's TameableEntity saves Owner and Sitting instead.
        nbt.put("Tame", tamed);
        return nbt;
    }

    @Override
    public void method_5651(class_2487 nbt) {
        super.method_5651(nbt);
        tamed = nbt.getBoolean("Tame");
    }
}
