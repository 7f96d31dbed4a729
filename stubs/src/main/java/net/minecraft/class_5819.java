// Stand-in for Minecraft 1.21.1 (intermediary names): Random, seeded so runs repeat.
package net.minecraft;

import java.util.Random;

public class class_5819 {
    private final Random random;

    class_5819(long seed) {
        this.random = new Random(seed);
    }

    /** nextInt */
    public int method_43048(int bound) {
        return random.nextInt(bound);
    }
}
