// Stand-in for Minecraft 1.21.1 (intermediary names): NbtCompound, saved values by key.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> values = new HashMap<>();

    public class_2487() {
    }

    void put(String key, Object value) {
        values.put(key, value);
    }

    Object get(String key) {
        return values.get(key);
    }

    boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }
}
