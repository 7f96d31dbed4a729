// Stand-in for Minecraft 1.21.1 (intermediary names): Item.
package net.minecraft;

public class class_1792 {
    final int maxCount;

    class_1792(int maxCount) {
        this.maxCount = maxCount;
    }
}
