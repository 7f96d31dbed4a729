// Stand-in for Minecraft 1.21.1 (intermediary names): ItemStack, a count of one item.
package net.minecraft;

public final class class_1799 {
    private static final class_1792 AIR = class_7923.field_41178.method_10223(class_2960.method_12829("air"));

    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799(AIR, 0);

    private final class_1792 item;
    private int count;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    /** isEmpty */
    public boolean method_7960() {
        return item == AIR || count <= 0;
    }

    /** getCount */
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /** getMaxCount */
    public int method_7914() {
        return item.maxCount;
    }

    /** increment */
    public void method_7933(int amount) {
        method_7939(count + amount);
    }

    /** decrement */
    public void method_7934(int amount) {
        method_7939(count - amount);
    }

    /** setCount; the shared EMPTY stack never changes. */
    public void method_7939(int count) {
        if (this != field_8037) this.count = count;
    }

    /** copy */
    public class_1799 method_7972() {
        return method_7960() ? field_8037 : new class_1799(item, count);
    }

    /** getItem */
    public class_1792 method_7909() {
        return method_7960() ? AIR : item;
    }

    /** areItemsAndComponentsEqual: the stand-in's stacks carry no components. */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909();
    }
}
