/*
 * Clears and levels a square area around the player's position, spreading the work over repeated
 * tick() calls. The constructor scans the world once into two ordered position lists. tick() then
 * walks the removal list and, when fill is enabled, the fill list, handling at most blocksPerTick
 * positions per call. Before each position is overwritten, its prior state is recorded in
 * undoData. After the task completes or is cancelled, startUndo() copies that map into undoList,
 * and later tick() calls replay it through tickUndo(); tick() returns true once the current job,
 * flatten or undo, is over.
 */
package com.welletra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Flatten a square area around the player to a target Y level.
 * Phase 1: Remove blocks above Y (top-down).
 * Phase 2 (optional): Fill air/fluid positions at and below Y with a chosen material, layer by layer.
 * Supports undo (restore original blocks + remove filled ones).
 */
public class FlattenTask {

    private final class_3222 player;
    private final class_3218 world;
    private final int targetY;
    private final int radius;
    private final class_2248 fillBlock;
    private final boolean fillBelow;
    private final int blocksPerTick;
    private final boolean particlesEnabled;
    private final int particleDensity;
    private final class_2338 center;

    private int phase = 1; // 1=remove, 2=fill
    private List<class_2338> removePositions; // top-down order
    private List<class_2338> fillPositions;   // top-down order, starting at targetY
    /**
     * One cursor serves both phases: it indexes removePositions in phase 1 and is reset to 0 when
     * phase 2 begins, so it then indexes fillPositions.
     */
    private int currentIndex = 0;
    private int totalRemoved = 0;
    private int totalFilled = 0;
    private boolean completed = false;
    private boolean cancelled = false;

    // Undo
    private final Map<class_2338, class_2680> undoData = new HashMap<>();
    /**
     * Set only when an undo runs to the end; an undo stopped by cancel() or the player check
     * leaves it false, so startUndo() accepts another attempt.
     */
    private boolean undone = false;
    private boolean undoInProgress = false;
    private boolean undoCompleted = false;
    /**
     * A snapshot of undoData taken by startUndo(); restoring follows the HashMap's iteration
     * order, not the top-down scan order.
     */
    private List<Map.Entry<class_2338, class_2680>> undoList = null;
    private int undoIndex = 0;

    public FlattenTask(class_3222 player, class_3218 world, int targetY, int radius,
                       class_2248 fillBlock, boolean fillBelow, int blocksPerTick,
                       boolean particlesEnabled, int particleDensity) {
        this.player = player;
        this.world = world;
        this.targetY = targetY;
        this.radius = radius;
        this.fillBlock = fillBlock;
        this.fillBelow = fillBelow;
        this.blocksPerTick = blocksPerTick;
        this.particlesEnabled = particlesEnabled;
        this.particleDensity = particleDensity;

        // center is fixed at construction, so later player movement shifts neither the scanned
        // area nor the final particle burst.
        this.center = player.method_24515();
        // Scanning happens eagerly, so getTotalWork() and the progress math reflect the world as
        // it was when the task was created.
        scanPositions();
    }

    /**
     * Scan area and build lists.
     * Phase 1: non-air blocks above targetY (top-down)
     * Phase 2: air/fluid positions from targetY downwards (top-down)
     */
    private void scanPositions() {
        removePositions = new ArrayList<>();
        fillPositions = new ArrayList<>();
        // The cursor is reused for every probe, so each list entry is taken through method_10062
        // rather than storing the cursor itself.
        class_2338.class_2339 mutable = new class_2338.class_2339();

        // The area is a square of side 2*radius+1 centred on center; radius 5 covers 11x11 = 121
        // columns per layer.
        int minX = center.method_10263() - radius;
        int maxX = center.method_10263() + radius;
        int minZ = center.method_10260() - radius;
        int maxZ = center.method_10260() + radius;
        // The upper bound is capped at 256 above targetY and at one below method_31600(); for
        // example, targetY 64 with a higher limit scans y 320 down to 65.
        int maxY = Math.min(world.method_31600() - 1, targetY + 256);

        // Phase 1: blocks above targetY (top-down)
        for (int y = maxY; y > targetY; y--) {
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    mutable.method_10103(x, y, z);
                    class_2680 state = world.method_8320(mutable);
                    if (!state.method_26215()) {
                        removePositions.add(mutable.method_10062());
                    }
                }
            }
        }

        // Phase 2: positions at or below targetY that are air or contain fluid
        if (fillBelow) {
            // Fill covers targetY itself plus up to ten layers below, clamped at method_31607();
            // targetY 64 gives y 64 down to 54, which is 11 layers.
            int minY = Math.max(world.method_31607(), targetY - 10); // Only fill 10 levels below target
            for (int y = targetY; y >= minY; y--) {
                for (int x = minX; x <= maxX; x++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        mutable.method_10103(x, y, z);
                        class_2680 state = world.method_8320(mutable);
                        // A position qualifies if method_26215 is true or its fluid state fails
                        // method_15769, the same test tickFill repeats before writing.
                        if (state.method_26215() || !state.method_26227().method_15769()) {
                            fillPositions.add(mutable.method_10062());
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts scanned positions, not blocks that will actually change, since both tick phases skip
     * entries whose state no longer matches.
     */
    public int getTotalWork() {
        return removePositions.size() + fillPositions.size();
    }

    public boolean tick() {
        // Undo is checked first because completed or cancelled is already true while an undo runs,
        // so the next line would otherwise end it at once.
        if (undoInProgress) return tickUndo();
        if (completed || cancelled) return true;

        // When method_14239 on the player returns true, the flatten stops as cancelled, and
        // startUndo() can still reverse what was already changed.
        if (player.method_14239()) {
            cancelled = true;
            return true;
        }

        if (phase == 1) {
            return tickRemove();
        } else {
            return tickFill();
        }
    }

    private boolean tickRemove() {
        int processed = 0;
        // The per-tick budget counts positions visited, including skipped ones, so a tick may
        // change fewer than blocksPerTick blocks.
        while (currentIndex < removePositions.size() && processed < blocksPerTick) {
            class_2338 pos = removePositions.get(currentIndex);
            currentIndex++;

            class_2680 state = world.method_8320(pos);
            if (!state.method_26215()) {
                // The prior state is stored before the overwrite so that undo can put it back.
                undoData.put(pos.method_10062(), state);

                // 35 = notify neighbors and clients, skip drops
                world.method_8652(pos, class_2246.field_10124.method_9564(), 35);
                totalRemoved++;

                // Particles are throttled by the visit counter. With blocksPerTick 300 the step is
                // 10, so only removals at processed 0, 10, 20 and so on spawn them. Below 60 the
                // step floors to 1, and every removal spawns them.
                if (particlesEnabled && processed % Math.max(1, blocksPerTick / 30) == 0) {
                    ParticleHelper.spawnBreakParticles(world, pos, particleDensity);
                }
            }
            processed++;
        }

        // If phase 1 ends with an empty fill list, the task completes here and returns before the
        // division below, so that division never sees a zero total.
        if (currentIndex >= removePositions.size()) {
            // Phase 1 done, start phase 2 or complete
            if (fillBelow && !fillPositions.isEmpty()) {
                // After switching, the same call still falls through to the progress message, now
                // counting the whole removal list as done; 300 removals and 100 fills report 75%.
                phase = 2;
                currentIndex = 0;
                player.method_7353(class_2561.method_43470("⛏ Phase 1 done! Removed " + totalRemoved +
                        " blocks. Now filling holes...").method_27692(class_124.field_1060), false);
            } else {
                onComplete();
                return true;
            }
        }

        float progress = (float) (currentIndex + (phase == 2 ? removePositions.size() : 0)) /
                         (removePositions.size() + fillPositions.size());
        int percent = (int) (progress * 100);
        player.method_7353(class_2561.method_43470("🏗 Flattening... " + percent + "% (removing blocks above Y=" + targetY + ")")
                .method_27692(class_124.field_1065), true);

        return false;
    }

    private boolean tickFill() {
        int processed = 0;
        while (currentIndex < fillPositions.size() && processed < blocksPerTick) {
            class_2338 pos = fillPositions.get(currentIndex);
            currentIndex++;

            // Double-check still air or fluid
            class_2680 state = world.method_8320(pos);
            // Positions are rechecked because the world may have changed since the scan; a
            // position that no longer passes the test is skipped but still uses budget.
            if (state.method_26215() || !state.method_26227().method_15769()) {
                undoData.put(pos.method_10062(), state);
                world.method_8652(pos, fillBlock.method_9564(), 3);
                totalFilled++;
            }
            processed++;
        }

        if (currentIndex >= fillPositions.size()) {
            onComplete();
            return true;
        }

        float progress = (float) (removePositions.size() + currentIndex) /
                         (removePositions.size() + fillPositions.size());
        int percent = (int) (progress * 100);
        player.method_7353(class_2561.method_43470("🏗 Flattening... " + percent + "% (filling holes below Y=" + targetY + ")")
                .method_27692(class_124.field_1065), true);

        return false;
    }

    private void onComplete() {
        // Setting completed first makes later tick() calls return true at once and lets
        // startUndo() proceed.
        completed = true;

        player.method_7353(class_2561.method_43470("✔ Flatten complete! ").method_27692(class_124.field_1060)
                .method_10852(class_2561.method_43470("Removed " + totalRemoved + " blocks above Y=" + targetY)
                        .method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(fillBelow ?
                        ", filled " + totalFilled + " holes below." : ".").method_27692(class_124.field_1068)),
                false);

        if (particlesEnabled) {
            ParticleHelper.spawnExplosionParticles(world, center, particleDensity);
        }

        player.method_7353(class_2561.method_43470("💡 Use ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470("/massbreak undo").method_27695(class_124.field_1075, class_124.field_1067))
                .method_10852(class_2561.method_43470(" to reverse.").method_27692(class_124.field_1080)), false);
    }

    // ===== UNDO =====

    private boolean tickUndo() {
        if (undoCompleted) return true;

        // Stopping here leaves undone false and undoIndex partway through; startUndo() can rebuild
        // the list and replay every entry from the start.
        if (player.method_14239()) {
            undoCompleted = true;
            return true;
        }

        int processed = 0;
        while (undoIndex < undoList.size() && processed < blocksPerTick) {
            Map.Entry<class_2338, class_2680> entry = undoList.get(undoIndex);
            undoIndex++;
            // Each entry is written back with flag 3 whether it came from removal or fill, so
            // filled positions also get their recorded prior state back.
            world.method_8652(entry.getKey(), entry.getValue(), 3);
            processed++;
        }

        if (undoIndex >= undoList.size()) {
            undoCompleted = true;
            undone = true;
            // The reported count is the list size, meaning every recorded position, not a count of
            // writes that changed something.
            player.method_7353(class_2561.method_43470("✔ Undo complete! Restored " + undoList.size() + " blocks.")
                    .method_27692(class_124.field_1060), false);
            return true;
        }

        int percent = (int) ((float) undoIndex / undoList.size() * 100f);
        player.method_7353(class_2561.method_43470("🔄 Restoring... " + percent + "%").method_27692(class_124.field_1065), true);
        return false;
    }

    /**
     * Checks run in order: the flatten must be completed or cancelled, not already undone, have
     * recorded changes, and have no undo still running.
     */
    public boolean startUndo() {
        // A cancelled task never becomes completed, but the blocks it already changed can still
        // be undone.
        if (!completed && !cancelled) {
            player.method_7353(class_2561.method_43470("✖ Still in progress!").method_27692(class_124.field_1061), false);
            return false;
        }
        if (undone) {
            player.method_7353(class_2561.method_43470("✖ Already undone!").method_27692(class_124.field_1061), false);
            return false;
        }
        if (undoData.isEmpty()) {
            player.method_7353(class_2561.method_43470("✖ No undo data!").method_27692(class_124.field_1061), false);
            return false;
        }
        // An undo that was stopped early can start again.
        if (undoInProgress && !undoCompleted) {
            player.method_7353(class_2561.method_43470("✖ Undo in progress!").method_27692(class_124.field_1054), false);
            return false;
        }

        // A fresh list is taken on every start, so a restarted undo replays every entry from index
        // 0.
        this.undoList = new ArrayList<>(undoData.entrySet());
        this.undoIndex = 0;
        this.undoInProgress = true;
        this.undoCompleted = false;

        player.method_7353(class_2561.method_43470("🔄 Restoring " + undoData.size() + " blocks...")
                .method_27692(class_124.field_1065), false);

        return true;
    }

    public void cancel() {
        this.cancelled = true;
        // A running undo is ended too; undone stays false, so the undo can be started again.
        if (undoInProgress) undoCompleted = true;
    }

    public boolean isActive() {
        if (undoInProgress && !undoCompleted) return true;
        // During an undo the task counts as active, even though completed or cancelled is already
        // true.
        return !completed && !cancelled;
    }

    public String getDescription() {
        if (undoInProgress && !undoCompleted) {
            int pct = undoList != null ? (int) ((float) undoIndex / undoList.size() * 100f) : 0;
            return "Restoring flatten (" + pct + "%)";
        }
        if (completed || cancelled) {
            return "Flatten Y=" + targetY + " done (" + totalRemoved + " removed, " + totalFilled + " filled)";
        }
        int total = removePositions.size() + fillPositions.size();
        // done mirrors the tick progress math, where phase 2 counts the whole removal list as
        // finished; a total of 0 reports 0% instead of dividing.
        int done = phase == 1 ? currentIndex : removePositions.size() + currentIndex;
        int pct = total > 0 ? (int) ((float) done / total * 100f) : 0;
        return "🏗 Flatten Y=" + targetY + " (" + pct + "%)";
    }

    public boolean isCompleted() { return completed; }
    public boolean isCancelled() { return cancelled; }
    public boolean isUndone() { return undone; }
    public boolean isUndoInProgress() { return undoInProgress; }
    public boolean isUndoCompleted() { return undoCompleted; }
    /**
     * Returns true only while an undo is running, so during a flatten it reports false, unlike
     * isActive().
     */
    public boolean needsTicking() { return undoInProgress && !undoCompleted; }
    /**
     * Sums removals and fills, so each filled position counts toward this total as well.
     */
    public int getTotalBroken() { return totalRemoved + totalFilled; }
    public class_3222 getPlayer() { return player; }
}
