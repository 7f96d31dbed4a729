/*
 * Runs a staged block-replacement job one tick at a time and can later put the old blocks back.
 * The constructor sorts the target positions into distance rings around center. Each tick() call
 * either waits out layerDelayTicks or visits up to blocksPerLayer positions of the current ring,
 * changing only those that still hold targetBlock and saving their prior state in undoData. Once
 * every ring has been visited, onComplete reports the count. After completion or cancellation,
 * startUndo copies undoData into undoList, and later tick() calls hand off to tickUndo, which
 * writes back up to blocksPerTick saved states per call. The caller must keep calling tick() until
 * it returns true, both before and after startUndo.
 */
package com.welletra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.class_124;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class TimelapseTask {

    /**
     * Receives every progress and result message, and a true result from its method_14239()
     * cancels the job or stops an undo.
     */
    private final class_3222 player;
    private final class_3218 world;
    private final class_2248 targetBlock;
    private final class_2248 replaceBlock;
    private final boolean particlesEnabled;
    private final int particleDensity;

    /**
     * Counts tick() calls per batch: a batch runs on the call where the counter reaches this
     * value, so a value of 1 or less runs a batch on every call.
     */
    private final int layerDelayTicks;
    /**
     * Caps the positions visited per batch, including ones skipped because they no longer hold
     * targetBlock.
     */
    private final int blocksPerLayer;
    private final boolean outwardExpand;
    private final class_2338 center;

    /**
     * Holds only non-empty lists, since each ring is created on its first position; the outer
     * order sets the sweep direction.
     */
    private final List<List<class_2338>> rings;
    /**
     * These two cursors let a ring larger than blocksPerLayer resume where it stopped in the next
     * batch.
     */
    private int currentRingIndex = 0;
    private int currentBlockInRing = 0;
    private int tickCounter = 0;

    private int totalBroken = 0;
    private boolean completed = false;
    private boolean cancelled = false;

    /**
     * Holds the original state of each position this task changed, one entry per key, so a repeat
     * write replaces the earlier entry.
     */
    private final Map<class_2338, class_2680> undoData = new HashMap<>();
    private boolean undone = false;
    private boolean undoInProgress = false;
    private boolean undoCompleted = false;
    /**
     * Snapshot of undoData built by startUndo and walked with undoIndex; it is non-null whenever
     * undoInProgress is true.
     */
    private List<Map.Entry<class_2338, class_2680>> undoList = null;
    private int undoIndex = 0;
    /**
     * Sets the restore rate for tickUndo only; the forward pass is paced by blocksPerLayer.
     */
    private final int blocksPerTick;

    public TimelapseTask(class_3222 player, class_3218 world, class_2248 targetBlock,
                         List<class_2338> targets, class_2248 replaceBlock,
                         int layerDelayTicks, int blocksPerLayer, boolean outwardExpand,
                         boolean particlesEnabled, int particleDensity,
                         int blocksPerTick, class_2338 center) {
        this.player = player;
        this.world = world;
        this.targetBlock = targetBlock;
        this.replaceBlock = replaceBlock;
        this.layerDelayTicks = layerDelayTicks;
        this.blocksPerLayer = blocksPerLayer;
        this.outwardExpand = outwardExpand;
        this.particlesEnabled = particlesEnabled;
        this.particleDensity = particleDensity;
        this.blocksPerTick = blocksPerTick;
        this.center = center;

        // Every target lands in exactly one ring, so getTotalPositions equals the size of targets,
        // duplicates included.
        this.rings = buildRings(targets);
    }

    // Groups positions by whole-number distance from the center, nearest first when expanding outward.
    private List<List<class_2338>> buildRings(List<class_2338> targets) {
        TreeMap<Integer, List<class_2338>> layers = new TreeMap<>();
        for (class_2338 pos : targets) {
            int dx = pos.method_10263() - center.method_10263();
            int dy = pos.method_10264() - center.method_10264();
            int dz = pos.method_10260() - center.method_10260();
            // The cast truncates: offset (3,4,0) gives 5, and offset (1,1,1) gives about 1.73, so
            // ring 1.
            int dist = (int) Math.sqrt(dx * dx + dy * dy + dz * dz);
            layers.computeIfAbsent(dist, k -> new ArrayList<>()).add(pos);
        }
        // TreeMap keys ascend, so outward starts with the ring at distance 0 and inward starts
        // with the farthest ring.
        if (outwardExpand) {
            return new ArrayList<>(layers.values());
        } else {
            return new ArrayList<>(layers.descendingMap().values());
        }
    }

    public int getTotalPositions() {
        int total = 0;
        for (List<class_2338> ring : rings) total += ring.size();
        return total;
    }

    /**
     * Returns true once the current phase has nothing left to do.
     */
    public boolean tick() {
        // Undo is checked first because it runs after completed or cancelled is already true,
        // which would otherwise end the tick at once.
        if (undoInProgress) {
            return tickUndo();
        }

        if (completed || cancelled) return true;

        // Checked on every call, waits included, so the job stops before the next batch; blocks
        // already replaced stay changed and remain in undoData for startUndo.
        if (player.method_14239()) {
            cancelled = true;
            return true;
        }

        // Also covers an empty target list, which completes on the first call with zero rings; it
        // keeps rings non-empty for the percentage below.
        if (currentRingIndex >= rings.size()) {
            onComplete();
            return true;
        }

        // With layerDelayTicks 5, calls one to four only send the progress line and the fifth
        // resets the counter and runs a batch. A ring of 250 positions with blocksPerLayer 100
        // needs three batches, each after its own wait. The percentage counts finished rings, so
        // ring index 3 of 12 shows 25%.
        tickCounter++;
        if (tickCounter < layerDelayTicks) {
            int percent = (int)((currentRingIndex / (float) rings.size()) * 100);
            String dirLabel = outwardExpand ? "outward" : "inward";
            player.method_7353(
                    class_2561.method_43470("🎬 Timelapse " + dirLabel + "... " + percent + "% (ring " +
                            (currentRingIndex + 1) + "/" + rings.size() + ")")
                            .method_27692(class_124.field_1076), true);
            return false;
        }

        tickCounter = 0;

        List<class_2338> ringPositions = rings.get(currentRingIndex);
        int processed = 0;

        while (currentBlockInRing < ringPositions.size() && processed < blocksPerLayer) {
            class_2338 pos = ringPositions.get(currentBlockInRing);
            // Advanced before the state check, so a position that does not match is still consumed
            // and never revisited.
            currentBlockInRing++;

            class_2680 state = world.method_8320(pos);
            // Positions that no longer hold targetBlock are skipped without saving, so undo
            // restores only states that were recorded here before a change.
            if (state.method_26204() == targetBlock) {
                undoData.put(pos.method_10062(), state);

                // A null replaceBlock and class_2246.field_10124 take the same branch, which
                // writes class_2246.field_10124's state with a different flag value.
                if (replaceBlock != null && replaceBlock != class_2246.field_10124) {
                    world.method_8652(pos, replaceBlock.method_9564(), 3);
                } else {
                    world.method_8652(pos, class_2246.field_10124.method_9564(), 35);
                }
                totalBroken++;

                // processed is the visit index within this batch, whether or not the block
                // matched. With blocksPerLayer 100 the step is 5, so waves appear only on matching
                // positions at visits 0, 5, 10 and so on. Below 40 the step is 1, because a
                // quotient of 0 is raised by Math.max.
                if (particlesEnabled && processed % Math.max(1, blocksPerLayer / 20) == 0) {
                    ParticleHelper.spawnWaveParticles(world, pos);
                }
            }
            processed++;
        }

        // Outlines sample about 30 positions across the whole ring on every batch, not just the
        // ones visited: a ring of 90 gives step 3, and a ring of 20 gives step 1, so all 20.
        if (particlesEnabled && !ringPositions.isEmpty()) {
            int step = Math.max(1, ringPositions.size() / 30);
            for (int i = 0; i < ringPositions.size(); i += step) {
                ParticleHelper.spawnOutlineParticles(world, ringPositions.get(i));
            }
        }

        // The ring index moves on only once the ring is fully visited; otherwise the next batch
        // resumes at currentBlockInRing.
        if (currentBlockInRing >= ringPositions.size()) {
            currentRingIndex++;
            currentBlockInRing = 0;
        }

        // Completing in the same call as the last batch means the final ring does not wait out
        // another delay.
        if (currentRingIndex >= rings.size()) {
            onComplete();
            return true;
        }

        return false;
    }

    /**
     * Setting completed is what makes startUndo accept an undo from now on.
     */
    private void onComplete() {
        completed = true;
        String blockName = targetBlock.method_9518().getString();
        String dirLabel = outwardExpand ? "outward" : "inward";
        player.method_7353(
                class_2561.method_43470("✔ Timelapse complete! ").method_27692(class_124.field_1060)
                        .method_10852(class_2561.method_43470("Dissolved " + totalBroken + " " + blockName +
                                " blocks " + dirLabel + " across " + rings.size() + " rings.")
                                .method_27692(class_124.field_1068)), false);

        if (particlesEnabled) {
            ParticleHelper.spawnExplosionParticles(world, center, particleDensity * 2);
        }

        player.method_7353(
                class_2561.method_43470("💡 Use ").method_27692(class_124.field_1080)
                        .method_10852(class_2561.method_43470("/massbreak undo")
                                .method_27695(class_124.field_1075, class_124.field_1067))
                        .method_10852(class_2561.method_43470(" to reverse.").method_27692(class_124.field_1080)),
                false);
    }

    /**
     * Reached only through tick() after startUndo, so undoList is set. Entries are restored in
     * HashMap iteration order, not in the order the blocks were replaced.
     */
    private boolean tickUndo() {
        if (undoCompleted) return true;

        // Stops the restore early. The remaining entries stay unrestored and undone stays false,
        // so startUndo can run the undo again.
        if (player.method_14239()) {
            undoCompleted = true;
            return true;
        }

        int processed = 0;
        // With blocksPerTick 50 and 120 saved blocks, three calls restore 50, 50 and 20, and the
        // third finishes the undo.
        while (undoIndex < undoList.size() && processed < blocksPerTick) {
            Map.Entry<class_2338, class_2680> entry = undoList.get(undoIndex);
            undoIndex++;
            processed++;
            world.method_8652(entry.getKey(), entry.getValue(), 3);
        }

        if (undoIndex >= undoList.size()) {
            undoCompleted = true;
            // undone is set only after a full restore, which is what makes startUndo refuse a
            // second run.
            undone = true;
            player.method_7353(
                    class_2561.method_43470("✔ Undo complete! Restored " + undoList.size() + " blocks.")
                            .method_27692(class_124.field_1060), false);
            return true;
        }

        int percent = (int)((undoIndex / (float) undoList.size()) * 100);
        player.method_7353(
                class_2561.method_43470("🔄 Restoring... " + percent + "%")
                        .method_27692(class_124.field_1065), true);
        return false;
    }

    /**
     * Returns true only when it starts a restore; each refusal sends one message and changes no
     * state.
     */
    public boolean startUndo() {
        // A cancelled task never completes, but what it already replaced can still be undone.
        if (!completed && !cancelled) {
            player.method_7353(class_2561.method_43470("✖ Still in progress!")
                    .method_27692(class_124.field_1061), false);
            return false;
        }
        if (undone) {
            player.method_7353(class_2561.method_43470("✖ Already undone!")
                    .method_27692(class_124.field_1061), false);
            return false;
        }
        if (undoData.isEmpty()) {
            player.method_7353(class_2561.method_43470("✖ No undo data!")
                    .method_27692(class_124.field_1061), false);
            return false;
        }
        // Reached only while an undo is running, because a finished one is caught by the undone
        // check. One that was stopped early can start again.
        if (undoInProgress && !undoCompleted) {
            player.method_7353(class_2561.method_43470("✖ Undo in progress!")
                    .method_27692(class_124.field_1054), false);
            return false;
        }

        // A fresh snapshot with undoIndex 0 means a restart writes back every saved state again,
        // including ones an earlier stopped run already restored.
        this.undoList = new ArrayList<>(undoData.entrySet());
        this.undoIndex = 0;
        this.undoInProgress = true;
        this.undoCompleted = false;

        player.method_7353(
                class_2561.method_43470("🔄 Restoring " + undoData.size() + " blocks...")
                        .method_27692(class_124.field_1065), false);
        return true;
    }

    /**
     * Also ends a running undo without setting undone, so a later startUndo can begin the restore
     * again.
     */
    public void cancel() {
        this.cancelled = true;
        if (undoInProgress) undoCompleted = true;
    }

    /**
     * A running undo counts as active even though completed or cancelled is already true.
     */
    public boolean isActive() {
        if (undoInProgress && !undoCompleted) return true;
        return !completed && !cancelled;
    }

    public String getDescription() {
        String dirLabel = outwardExpand ? "outward" : "inward";
        if (undoInProgress && !undoCompleted) {
            int pct = undoList != null ? (int) ((undoIndex / (float) undoList.size()) * 100) : 0;
            return "Restoring timelapse (" + pct + "%)";
        }
        if (completed || cancelled) {
            return "Timelapse done: " + targetBlock.method_9518().getString() + " x" + totalBroken;
        }
        // Guarded here because this can be called with zero rings, whereas the progress line in
        // tick() is reached only when rings is non-empty.
        int pct = rings.size() > 0 ? (int)((currentRingIndex / (float) rings.size()) * 100) : 0;
        return "🎬 Timelapse " + dirLabel + " (" + pct + "%, ring " +
                (currentRingIndex + 1) + "/" + rings.size() + ")";
    }

    public boolean isCompleted() { return completed; }
    public boolean isCancelled() { return cancelled; }
    public boolean isUndone() { return undone; }
    public boolean isUndoInProgress() { return undoInProgress; }
    public boolean isUndoCompleted() { return undoCompleted; }
    /**
     * Unlike isActive, this is false during the forward pass and true only while a restore is
     * running.
     */
    public boolean needsTicking() { return undoInProgress && !undoCompleted; }
    public class_2248 getTargetBlock() { return targetBlock; }
    public int getTotalBroken() { return totalBroken; }
    public class_3222 getPlayer() { return player; }
}
