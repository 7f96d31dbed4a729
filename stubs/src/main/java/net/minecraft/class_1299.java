// Stand-in for Minecraft 1.21.1 (intermediary names): EntityType, with its name and a factory.
package net.minecraft;

import java.util.function.BiFunction;

public class class_1299<T extends class_1297> {
    private final String name;
    private final BiFunction<class_1299<T>, class_1937, T> factory;

    class_1299(String name, BiFunction<class_1299<T>, class_1937, T> factory) {
        this.name = name;
        this.factory = factory;
    }

    /** getName */
    public class_2561 method_5897() {
        return class_2561.method_43470(name);
    }

    /** create: a new entity of this type, not yet spawned */
    public T method_5883(class_1937 world) {
        return factory.apply(this, world);
    }
}
