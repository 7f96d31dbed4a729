package com.welletra;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_3218;

/**
 * Particle effects for the block tasks. Each is spawned at the block's centre through the server
 * world, so every nearby player sees it. density is particles per block.
 */
public class ParticleHelper {

    public static void spawnBreakParticles(class_3218 world, class_2338 pos, int density) {
        spawn(world, class_2398.field_11251, pos, density, 0.3);
    }

    public static void spawnExplosionParticles(class_3218 world, class_2338 center, int density) {
        spawn(world, class_2398.field_11221, center, 1, 0.0);
        spawn(world, class_2398.field_11236, center, density, 2.0);
    }

    /**
     * Break particles for a batch, drawing at most max of its positions, spread evenly over it.
     */
    public static void spawnBatchParticles(class_3218 world, List<class_2338> positions, int density, int max) {
        // Ceiling division keeps the drawn positions at or under max: 120 positions with max 50
        // gives step 3 and 40 drawn.
        int step = Math.max(1, (positions.size() + max - 1) / max);
        for (int i = 0; i < positions.size(); i += step) {
            spawnBreakParticles(world, positions.get(i), density);
        }
    }

    public static void spawnWaveParticles(class_3218 world, class_2338 pos) {
        spawn(world, class_2398.field_11240, pos, 2, 0.4);
    }

    public static void spawnPreviewParticles(class_3218 world, class_2338 pos) {
        spawn(world, class_2398.field_11208, pos, 1, 0.0);
    }

    public static void spawnOutlineParticles(class_3218 world, class_2338 pos) {
        spawn(world, class_2398.field_11248, pos, 1, 0.0);
    }

    private static void spawn(class_3218 world, class_2394 type, class_2338 pos, int count, double spread) {
        world.method_14199(type, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5,
                count, spread, spread, spread, 0.0);
    }
}
