// Stand-in for Minecraft 1.21.1 (intermediary names): SimpleParticleType.
package net.minecraft;

public class class_2400 implements class_2394 {
    class_2400() {
    }
}
