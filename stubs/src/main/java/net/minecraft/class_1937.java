// Stand-in for Minecraft 1.21.1 (intermediary names): World. Blocks are kept in a map from
// position to state (air where nothing is set), height -64 to 319; entities in a list.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public class class_1937 {
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final List<class_1297> entities = new ArrayList<>();
    private final MinecraftServer server;
    /** random */
    public final class_5819 field_9229;

    protected class_1937(MinecraftServer server, long seed) {
        this.server = server;
        this.field_9229 = new class_5819(seed);
    }

    /** isClient */
    public boolean method_8608() {
        return false;
    }

    /** getBlockState */
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    /** getFluidState */
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    /** setBlockState: false outside the world's height or when nothing changes */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (pos.method_10264() < method_31607() || pos.method_10264() >= method_31600()) return false;
        class_2680 old = state.method_26215() ? blocks.remove(pos) : blocks.put(pos.method_10062(), state);
        return !state.equals(old != null ? old : class_2246.field_10124.method_9564());
    }

    /** getBlockEntity */
    public class_2586 method_8321(class_2338 pos) {
        return null;
    }

    /** spawnEntity */
    public boolean method_8649(class_1297 entity) {
        entities.add(entity);
        return true;
    }

    void removeEntity(class_1297 entity) {
        entities.remove(entity);
    }

    /** getEntitiesByClass: the live entities of the class standing inside the box */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (!type.isInstance(entity) || entity.method_31481()) continue;
            T candidate = type.cast(entity);
            if (box.contains(entity.method_23317(), entity.method_23318(), entity.method_23321()) && predicate.test(candidate)) {
                found.add(candidate);
            }
        }
        return found;
    }

    /** getServer */
    public MinecraftServer method_8503() {
        return server;
    }

    /** getBottomY */
    public int method_31607() {
        return -64;
    }

    /** getTopY: one above the highest layer */
    public int method_31600() {
        return 320;
    }

    /** Host side: the live entities. */
    public List<class_1297> getEntities() {
        return Collections.unmodifiableList(entities);
    }

    /** Host side: every block that is not air. */
    public Map<class_2338, class_2680> getBlocks() {
        return Collections.unmodifiableMap(blocks);
    }
}
