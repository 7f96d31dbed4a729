// Stand-in for Minecraft 1.21.1 (intermediary names): ServerWorld. Particles are counted, not
// drawn.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private long particles;

    public class_3218(MinecraftServer server, long seed) {
        super(server, seed);
    }

    /** spawnParticles */
    public <T extends class_2394> int method_14199(T effect, double x, double y, double z, int count,
                                                   double deltaX, double deltaY, double deltaZ, double speed) {
        particles += count;
        return count;
    }

    /** Host side: how many particles were spawned so far. */
    public long getParticleCount() {
        return particles;
    }
}
