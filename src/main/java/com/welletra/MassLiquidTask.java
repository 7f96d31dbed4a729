package com.welletra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3611;
import net.minecraft.class_3612;

/**
 * Represents a liquid draining/removal operation that runs over multiple ticks.
 * Also tracks original block states for undo capability.
 */
public class MassLiquidTask {
    /**
     * A task makes one forward pass through positions and can then be undone once. Undo is allowed
     * only after the pass has completed or been cancelled, and tick() drives both phases.
     */
    private final class_3222 player;
    private final class_3218 world;
    private final class_3611 targetFluid;
    private final String fluidName;
    private final List<class_2338> positions;
    /**
     * Must be positive. At zero or less the loops never advance, so a non-empty task never
     * completes.
     */
    private final int blocksPerTick;

    private int currentIndex = 0;  // Index into positions list
    private int totalRemoved = 0;  // Count of successfully removed blocks
    private boolean completed = false;
    private boolean cancelled = false;

    // Undo support - stores original block states
    private final Map<class_2338, class_2680> undoData = new HashMap<>();
    private boolean undone = false;
    private boolean undoInProgress = false;
    private boolean undoCompleted = false;
    private List<Map.Entry<class_2338, class_2680>> undoList = null;  // Cached undo list for tick-based undo
    private int undoIndex = 0;  // Current index for incremental undo

    public MassLiquidTask(class_3222 player, class_3218 world, class_3611 targetFluid,
                          String fluidName, List<class_2338> positions, int blocksPerTick) {
        this.player = player;
        this.world = world;
        this.targetFluid = targetFluid;
        this.fluidName = fluidName;
        // Copied so that later changes to the caller's list cannot shift currentIndex.
        this.positions = new ArrayList<>(positions);
        this.blocksPerTick = blocksPerTick;
    }

    /**
     * Process a batch of positions for this tick.
     * Handles both removal and undo operations.
     *
     * @return true if task is complete (or undo is complete)
     */
    public boolean tick() {
        // If undo is in progress, restore blocks incrementally
        if (undoInProgress) {
            // Undo only starts after completion or a cancel, so this branch must come before the
            // completed check. Otherwise every undo tick would return early.
            return tickUndo();
        }

        if (completed || cancelled) {
            return true;
        }

        // Check if player still online
        if (player.method_14239()) {
            // A task stopped here is cancelled, not completed; startUndo still takes it.
            cancelled = true;
            return true;
        }

        // Process batch of positions - check what block they actually are
        int processed = 0;
        while (currentIndex < positions.size() && processed < blocksPerTick) {
            class_2338 pos = positions.get(currentIndex);
            // Advanced before the checks, so each position is visited once whether or not anything
            // is removed there.
            currentIndex++;

            // Check if this block still has our target fluid
            class_2680 state = world.method_8320(pos);
            // In the condition below, each of the two listed fluid pairs counts as one fluid: a
            // target of either member matches both.
            class_3611 fluid = state.method_26227().method_15772();

            // If the fluid still matches, remove it
            if (fluid == targetFluid || (targetFluid == class_3612.field_15910 && fluid == class_3612.field_15909) ||
                (targetFluid == class_3612.field_15908 && fluid == class_3612.field_15907) ||
                (targetFluid == class_3612.field_15909 && fluid == class_3612.field_15910) ||
                (targetFluid == class_3612.field_15907 && fluid == class_3612.field_15908)) {

                // Store original state for undo
                undoData.put(pos.method_10062(), state);

                // Remove the fluid by setting to air
                world.method_8652(pos, class_2246.field_10124.method_9564(), 35);
                // Only matching positions are counted, so totalRemoved can be less than
                // positions.size().
                totalRemoved++;
            }
            // Positions that don't match still use up the per-tick budget.
            processed++;
        }

        // Check if completed
        if (currentIndex >= positions.size()) {
            // An empty list reaches this point on the first tick, reporting 0 removed and never
            // reaching the percentage division.
            completed = true;
            player.method_7353(class_2561.method_43470("\u2714 Liquid removal complete! ")
                .method_27692(class_124.field_1060)
                .method_10852(class_2561.method_43470("Removed " + totalRemoved + " ").method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(fluidName).method_27692(class_124.field_1075))
                .method_10852(class_2561.method_43470(" blocks.").method_27692(class_124.field_1068)), false);
            player.method_7353(class_2561.method_43470("\ud83d\udca1 Use ")
                .method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470("/massliquid undo")
                    .method_27695(class_124.field_1075, class_124.field_1067))
                .method_10852(class_2561.method_43470(" to restore.")
                    .method_27692(class_124.field_1080)), false);
            return true;
        }

        // Show progress
        int progressPercent = (int) ((float) currentIndex / positions.size() * 100);
        // Float division: 2,500 of 10,000 gives 25. The cast truncates, and 100 is never shown
        // because a finished pass has already returned above.
        player.method_7353(class_2561.method_43470("\ud83c\udf0a Draining... " + progressPercent + "% (" + totalRemoved + "/" + positions.size() + ")")
            .method_27692(class_124.field_1075), true);

        return false;
    }

    /**
     * Process undo incrementally - restores blocks over multiple ticks.
     * @return true when undo is complete
     */
    private boolean tickUndo() {
        if (undoCompleted) {
            return true;
        }

        // Check if player still online
        if (player.method_14239()) {
            undoCompleted = true;
            return true;
        }

        int processed = 0;
        // Restores in undoList order, which follows HashMap iteration rather than removal order.
        while (undoIndex < undoList.size() && processed < blocksPerTick) {
            Map.Entry<class_2338, class_2680> entry = undoList.get(undoIndex);
            undoIndex++;

            class_2338 pos = entry.getKey();
            class_2680 originalState = entry.getValue();
            // Writes the saved state back whatever now occupies the position.
            world.method_8652(pos, originalState, 3);
            processed++;
        }

        // Check if undo completed
        if (undoIndex >= undoList.size()) {
            // undone is set only once every entry has been restored, and from then on it blocks
            // startUndo.
            undoCompleted = true;
            undone = true;
            player.method_7353(class_2561.method_43470("\u2714 Undo complete! ")
                .method_27692(class_124.field_1060)
                .method_10852(class_2561.method_43470("Restored " + undoList.size() + " ").method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(fluidName).method_27692(class_124.field_1075))
                .method_10852(class_2561.method_43470(" blocks.").method_27692(class_124.field_1068)), false);
            return true;
        }

        // Show progress
        int progressPercent = (int) ((float) undoIndex / undoList.size() * 100);
        player.method_7353(class_2561.method_43470("\ud83d\udd04 Restoring... " + progressPercent + "% (" + undoIndex + "/" + undoList.size() + ")")
            .method_27692(class_124.field_1065), true);

        return false;
    }

    /**
     * Start the undo process - sets up incremental restore.
     * @return true if undo started successfully
     */
    public boolean startUndo() {
        // The order of these checks decides which message the player sees. A cancelled task
        // passes here, so what it already removed can be undone.
        if (!completed && !cancelled) {
            player.method_7353(class_2561.method_43470("\u2716 Cannot undo \u2014 operation still in progress!")
                .method_27692(class_124.field_1061), false);
            return false;
        }

        if (undone) {
            player.method_7353(class_2561.method_43470("\u2716 This operation has already been undone!")
                .method_27692(class_124.field_1061), false);
            return false;
        }

        // Empty when nothing matched during the pass, for example when totalRemoved is 0.
        if (undoData.isEmpty()) {
            player.method_7353(class_2561.method_43470("\u2716 No undo data available!")
                .method_27692(class_124.field_1061), false);
            return false;
        }

        // An undo that was stopped early can start again.
        if (undoInProgress && !undoCompleted) {
            player.method_7353(class_2561.method_43470("\u2716 Undo is already in progress!")
                .method_27692(class_124.field_1054), false);
            return false;
        }

        // Cache undo list and start incremental undo
        undoList = new ArrayList<>(undoData.entrySet());
        // undoList is a snapshot. undoData stops changing once completed or cancelled is set, so
        // the sizes in the messages agree.
        undoIndex = 0;
        undoInProgress = true;
        undoCompleted = false;

        player.method_7353(class_2561.method_43470("\ud83d\udd04 Undoing \u2014 restoring " + undoData.size() + " ")
            .method_27692(class_124.field_1065)
            .method_10852(class_2561.method_43470(fluidName)
                .method_27695(class_124.field_1075, class_124.field_1067))
            .method_10852(class_2561.method_43470(" blocks...")
                .method_27692(class_124.field_1065)), false);

        return true;
    }

    /**
     * Cancels this task.
     */
    public void cancel() {
        // During an undo this also ends tickUndo, and undone stays false.
        cancelled = true;
        if (undoInProgress) {
            undoCompleted = true;
        }
    }

    /**
     * Gets whether this task is active (not completed, cancelled, or undo completed).
     */
    public boolean isActive() {
        // An unfinished undo keeps the task active even though completed or cancelled is already
        // true.
        if (undoInProgress && !undoCompleted) return true;
        return !completed && !cancelled;
    }

    /**
     * Gets a description of this task's current state.
     */
    public String getDescription() {
        if (undoInProgress && !undoCompleted) {
            // undoList is null until startUndo has run.
            int progress = undoList != null ? (int) ((float) undoIndex / undoList.size() * 100) : 0;
            return "Restoring " + fluidName + " (" + progress + "%)";
        } else if (!completed && !cancelled) {
            // An empty task reports 0% rather than dividing 0 by 0.
            int progress = positions.size() > 0 ? (int) ((float) currentIndex / positions.size() * 100) : 0;
            return "Draining " + fluidName + " (" + progress + "%)";
        } else {
            return "Completed: " + fluidName + " x" + totalRemoved;
        }
    }

    // Getters
    public boolean isCompleted() { return completed; }
    public boolean isCancelled() { return cancelled; }
    public boolean isUndone() { return undone; }
    public boolean isUndoInProgress() { return undoInProgress; }
    public boolean isUndoCompleted() { return undoCompleted; }
    public class_3611 getTargetFluid() { return targetFluid; }
    public String getFluidName() { return fluidName; }
    public int getTotalRemoved() { return totalRemoved; }
    public int getUndoDataSize() { return undoData.size(); }

    // True while an undo still has blocks to restore
    public boolean needsTicking() {
        return undoInProgress && !undoCompleted;
    }

    public class_3222 getPlayer() { return player; }
}
