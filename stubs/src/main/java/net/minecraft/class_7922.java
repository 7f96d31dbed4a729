// Stand-in for Minecraft 1.21.1 (intermediary names): DefaultedRegistry, a registry that answers
// an unknown id with its default entry.
package net.minecraft;

public class class_7922<T> extends class_2378<T> {
    private final class_2960 defaultId;

    class_7922(String defaultPath) {
        this.defaultId = class_2960.method_12829(defaultPath);
    }

    @Override
    public class_2960 method_10221(T entry) {
        class_2960 id = super.method_10221(entry);
        return id != null ? id : defaultId;
    }

    @Override
    public T method_10223(class_2960 id) {
        T entry = super.method_10223(id);
        return entry != null ? entry : super.method_10223(defaultId);
    }
}
