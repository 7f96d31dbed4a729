// Stand-in for Minecraft 1.21.1 (intermediary names): PlayerInventory, 36 main slots (slot 0 is
// the main hand) and the offhand.
package net.minecraft;

import java.util.Arrays;
import java.util.List;

public class class_1661 {
    /** main: fixed size, like the game's DefaultedList */
    public final List<class_1799> field_7547 = Arrays.asList(new class_1799[36]);
    class_1799 offHand = class_1799.field_8037;

    class_1661() {
        for (int i = 0; i < field_7547.size(); i++) field_7547.set(i, class_1799.field_8037);
    }
}
