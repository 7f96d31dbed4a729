/*
 * Keeps at most one timed preview per player, keyed by UUID. startPreview stores a copy of the
 * positions, sampled down when the list is large. onServerTick, called once per tick, drops
 * previews that have expired or are empty, and draws particles for up to 200 positions of each
 * remaining preview. Each preview keeps a cursor that moves forward round-robin, so a long list is
 * covered over several ticks. stopPreview and expiry are the only ways an entry leaves the map.
 */
package com.welletra;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Manages block preview highlighting with glowing particle effects.
 * Spawns a limited batch of particles per tick for each preview.
 */
public class PreviewManager {

    /**
     * A ConcurrentHashMap, so start and stop calls can change entries while onServerTick iterates
     * without a ConcurrentModificationException.
     */
    private final Map<UUID, PreviewData> activePreviews = new ConcurrentHashMap<>();

    public static class PreviewData {
        public final List<class_2338> positions;
        public final long expiresAtTick;
        public final class_3218 world;
        /**
         * The round-robin cursor. onServerTick always leaves it in the range 0 to positions.size()
         * minus 1.
         */
        private int currentBatchIndex = 0;

        // Maximum particles to spawn per tick per preview
        private static final int PARTICLES_PER_TICK = 200;

        public PreviewData(List<class_2338> positions, long expiresAtTick, class_3218 world) {
            this.positions = positions;
            this.expiresAtTick = expiresAtTick;
            this.world = world;
        }

        public boolean isExpired(long currentTick) {
            return currentTick >= expiresAtTick;
        }
    }

    public void startPreview(class_3222 player, class_3218 world, List<class_2338> positions, int durationSeconds) {
        UUID playerUuid = player.method_5667();
        // The expiry is an absolute server tick: the current tick count plus the duration times
        // 20.
        long expiresAt = world.method_8503().method_3780() + (durationSeconds * 20L);

        // Sample large previews down to at most 50k positions
        List<class_2338> previewPositions;
        // The step is size divided by 50,000, rounded up, so the sample never exceeds 50,000. For
        // example, 120,000 positions give step 3, and every third position is kept, 40,000 in all.
        // 50,001 positions give step 2, keeping 25,001.
        if (positions.size() > 50000) {
            previewPositions = new ArrayList<>();
            int step = (positions.size() + 49999) / 50000;
            for (int i = 0; i < positions.size(); i += step) {
                previewPositions.add(positions.get(i));
            }
            player.method_7353(class_2561.method_43470("\u26a0 Preview showing " + String.format("%,d", previewPositions.size()) + " of " + String.format("%,d", positions.size()) + " blocks (sampled for performance)").method_27692(class_124.field_1054), false);
        } else {
            previewPositions = new ArrayList<>(positions);
        }

        PreviewData preview = new PreviewData(previewPositions, expiresAt, world);
        // This replaces any earlier preview for the same player, with no stop message.
        activePreviews.put(playerUuid, preview);
        player.method_7353(class_2561.method_43470("\ud83d\udc41 Preview started! ").method_27692(class_124.field_1060)
            .method_10852(class_2561.method_43470(String.format("%,d", previewPositions.size()) + " blocks highlighted").method_27692(class_124.field_1075))
            .method_10852(class_2561.method_43470(" for " + durationSeconds + " seconds.").method_27692(class_124.field_1060)), false);
        player.method_7353(class_2561.method_43470("  Look for ").method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470("glowing particles").method_27695(class_124.field_1060, class_124.field_1067))
            .method_10852(class_2561.method_43470(" showing affected blocks.").method_27692(class_124.field_1080)), false);
    }

    public void stopPreview(class_3222 player) {
        UUID playerUuid = player.method_5667();
        // The stop message is sent only when a preview was actually removed.
        if (activePreviews.remove(playerUuid) != null) {
            player.method_7353(class_2561.method_43470("\ud83d\udc41 Preview stopped.").method_27692(class_124.field_1080), false);
        }
    }

    public boolean hasPreview(UUID playerUuid) {
        return activePreviews.containsKey(playerUuid);
    }

    /**
     * Called every server tick to spawn particles in batches.
     * Uses round-robin position selection for even covering of all blocks.
     */
    public void onServerTick(long currentTick) {
        Iterator<Map.Entry<UUID, PreviewData>> iterator = activePreviews.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PreviewData> entry = iterator.next();
            PreviewData preview = entry.getValue();

            // Expiry is checked before drawing, so nothing is spawned on the expiry tick itself.
            if (preview.isExpired(currentTick)) {
                iterator.remove();
                continue;
            }

            class_3218 world = preview.world;
            List<class_2338> positions = preview.positions;

            // Removing empty lists here also prevents the modulo by positions.size() below from
            // dividing by zero.
            if (positions.isEmpty()) {
                iterator.remove();
                continue;
            }

            // Spawn particles in batches, cycling through the position list
            int batchSize = Math.min(PreviewData.PARTICLES_PER_TICK, positions.size());
            int startIndex = preview.currentBatchIndex;

            for (int i = 0; i < batchSize; i++) {
                // The index wraps around the end of the list. With 500 positions and the cursor at
                // 400, this tick draws 400 through 499 and then 0 through 99, and the cursor
                // becomes 100.
                int idx = (startIndex + i) % positions.size();
                class_2338 pos = positions.get(idx);
                ParticleHelper.spawnPreviewParticles(world, pos);
            }

            // Advance batch index for next tick (round-robin)
            preview.currentBatchIndex = (startIndex + batchSize) % positions.size();
        }
    }
}
