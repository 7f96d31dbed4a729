// Stand-in for Minecraft 1.21.1 (intermediary names): Registry, entries by id.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> {
    private final Map<class_2960, T> entries = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    <E extends T> E register(String path, E entry) {
        class_2960 id = class_2960.method_12829(path);
        // A repeated id overwrites here; the game's registry throws on duplicates.
        entries.put(id, entry);
        ids.put(entry, id);
        return entry;
    }

    /** getId */
    public class_2960 method_10221(T entry) {
        return ids.get(entry);
    }

    /** containsId */
    public boolean method_10250(class_2960 id) {
        return entries.containsKey(id);
    }

    /** get */
    public T method_10223(class_2960 id) {
        return entries.get(id);
    }
}
