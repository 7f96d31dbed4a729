// Stand-in for Minecraft 1.21.1 (intermediary names): ParticleTypes, the ones ParticleHelper uses.
package net.minecraft;

public final class class_2398 {
    /** ENCHANTED_HIT */
    public static final class_2400 field_11208 = new class_2400();
    /** EXPLOSION */
    public static final class_2400 field_11236 = new class_2400();
    /** EXPLOSION_EMITTER */
    public static final class_2400 field_11221 = new class_2400();
    /** FIREWORK */
    public static final class_2400 field_11248 = new class_2400();
    /** FLAME */
    public static final class_2400 field_11240 = new class_2400();
    /** SMOKE */
    public static final class_2400 field_11251 = new class_2400();

    private class_2398() {
    }
}
