// Stand-in for Minecraft 1.21.1 (intermediary names): PlayerEntity. Its chat prints on the
// console as "[chat] text", its action bar as "[bar] text".
package net.minecraft;

public class class_1657 extends class_1309 {
    private final class_1661 inventory = new class_1661();
    private int permissionLevel = 4;
    private boolean creative;
    private int experience;

    public class_1657(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /** sendMessage */
    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println((overlay ? "[bar] " : "[chat] ") + message.getString());
    }

    /** isCreative */
    public boolean method_7337() { return creative; }
    /** getInventory */
    public class_1661 method_31548() { return inventory; }
    /** addExperience */
    public void method_7255(int experience) { this.experience += experience; }

    @Override
    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }

    @Override
    public class_1799 method_6047() {
        return inventory.field_7547.get(0);
    }

    @Override
    public class_1799 method_6079() {
        return inventory.offHand;
    }

    /** Host side. */
    public void setStackInHand(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.MAIN_HAND) inventory.field_7547.set(0, stack);
        else inventory.offHand = stack;
    }

    /** Host side. */
    public void setPermissionLevel(int permissionLevel) { this.permissionLevel = permissionLevel; }
    /** Host side. */
    public void setCreative(boolean creative) { this.creative = creative; }
    /** Host side. */
    public int getExperience() { return experience; }
}
