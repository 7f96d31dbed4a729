/*
 * Breaks, for one player, each listed position that still holds the target block, spreading the
 * work over repeated tick() calls until tick() returns true. Normal mode examines up to
 * blocksPerTick positions per call. Wave mode groups positions by distance from the center and
 * breaks one whole ring every waveDelayTicks calls. Each broken block's previous state is recorded
 * for undo. When item drops are on, drops go into the player's inventory, and leftovers are merged
 * and dropped at the player's feet on completion or cancel. After startUndo, the same tick()
 * replays the recorded states, and cancel stops either phase.
 */
package com.welletra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.class_124;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Represents a queued non-blocking mass-break task.
 * Supports: normal and wave modes, inventory collection with overflow drops, and undo.
 */
public class MassBreakTask {

    private final class_3222 player;
    private final class_3218 world;
    private final class_2248 targetBlock;
    /**
     * Private copy of the caller's list, in the order positions are visited in normal mode; wave
     * mode regroups it into waveRings.
     */
    private final List<class_2338> positions;
    private final boolean dropItems;
    private final int blocksPerTick;
    /**
     * Null or field_10124 both mean the block is simply removed; any other block is placed where
     * each target block was.
     */
    private final class_2248 replaceBlock;
    private final boolean waveModeEnabled;
    private final int waveDelayTicks;
    private final boolean particlesEnabled;
    private final int particleDensity;

    /**
     * Index of the next position to examine in normal mode; it counts skipped positions too, so
     * progress percentages reflect positions examined, not blocks broken.
     */
    private int currentIndex = 0;
    private int totalBroken = 0;
    private int totalItemsCollected = 0;
    private boolean completed = false;
    private boolean cancelled = false;
    /**
     * Highest tenth-of-progress already announced in chat; it is shared by breaking and undo, so
     * startUndo resets it to -1.
     */
    private int lastReportedMilestone = -1;
    private final class_2338 center;
    /**
     * Stays null unless wave mode is on and a center was given; tick() then falls back to normal
     * mode even when waveModeEnabled is true.
     */
    private List<List<class_2338>> waveRings = null;
    private int currentRing = 0;
    private int currentRingIndex = 0;
    private int waveTickCounter = 0;

    /**
     * Previous state of every block this task changed, keyed by position; a position seen twice
     * keeps the state from its last visit.
     */
    private final Map<class_2338, class_2680> undoData = new HashMap<>();
    private boolean undone = false;

    /**
     * Snapshot of undoData taken by startUndo so undo can proceed in fixed steps across ticks
     * using undoIndex.
     */
    private List<Map.Entry<class_2338, class_2680>> undoList = null;
    private int undoIndex = 0;
    private boolean undoInProgress = false;
    private boolean undoCompleted = false;
    /**
     * Stacks that did not fit in the inventory; they are held until onComplete or cancel merges
     * and drops them.
     */
    private final List<class_1799> overflowItems = new ArrayList<>();

    public MassBreakTask(class_3222 player, class_3218 world,
                         class_2248 targetBlock, List<class_2338> positions,
                         boolean dropItems, int blocksPerTick,
                         class_2248 replaceBlock, boolean waveModeEnabled,
                         int waveDelayTicks, boolean particlesEnabled,
                         int particleDensity, class_2338 center) {
        this.player = player;
        this.world = world;
        this.targetBlock = targetBlock;
        this.positions = new ArrayList<>(positions);
        this.dropItems = dropItems;
        this.blocksPerTick = blocksPerTick;
        this.replaceBlock = replaceBlock;
        this.waveModeEnabled = waveModeEnabled;
        this.waveDelayTicks = waveDelayTicks;
        this.particlesEnabled = particlesEnabled;
        this.particleDensity = particleDensity;
        this.center = center;

        // Rings are built once here; positions are not re-sorted later, so changes to the world
        // after construction do not alter the ring layout.
        if (waveModeEnabled && center != null) {
            buildWaveRings();
        }
    }

    // Build concentric rings around center
    private void buildWaveRings() {
        TreeMap<Integer, List<class_2338>> ringMap = new TreeMap<>();

        for (class_2338 pos : positions) {
            int dx = pos.method_10263() - center.method_10263();
            int dy = pos.method_10264() - center.method_10264();
            int dz = pos.method_10260() - center.method_10260();
            // Distance is truncated to an integer, so for example an offset of (1,1,1), which is
            // about 1.73, lands in ring 1 with the direct neighbours.
            int dist = (int) Math.sqrt(dx * dx + dy * dy + dz * dz);

            ringMap.computeIfAbsent(dist, k -> new ArrayList<>()).add(pos);
        }

        // TreeMap iterates keys in ascending order, so ring 0 is the innermost and the wave moves
        // outward; distances with no positions produce no empty ring.
        waveRings = new ArrayList<>(ringMap.values());
    }

    // Main tick: returns true if completed or cancelled
    public boolean tick() {
        // Undo is checked before the completed flag because undo only starts after completion or
        // a cancel, when completed or cancelled is already true.
        if (undoInProgress) {
            return tickUndo();
        }

        if (completed || cancelled) {
            return true;
        }

        // Any task whose player makes method_14239() return true is cancelled without the
        // completion summary or overflow drop.
        if (player.method_14239()) {
            cancelled = true;
            return true;
        }

        if (waveModeEnabled && waveRings != null) {
            return tickWave();
        } else {
            return tickNormal();
        }
    }

    // ============ NORMAL ============

    private boolean tickNormal() {
        int blocksThisTick = 0;
        List<class_2338> particlePositions = new ArrayList<>();

        // The budget counts every examined position, including ones skipped because the block has
        // changed, so one call never reads more than blocksPerTick positions.
        while (currentIndex < positions.size() && blocksThisTick < blocksPerTick) {
            class_2338 pos = positions.get(currentIndex);
            currentIndex++;
            blocksThisTick++;

            class_2680 currentState = world.method_8320(pos);
            // Blocks that no longer match are skipped and not recorded, so undo only restores
            // blocks this task actually changed.
            if (currentState.method_26204() != targetBlock) continue;

            // The state is recorded before the block is changed; recording it afterwards would
            // store the replacement instead of the original.
            undoData.put(pos.method_10062(), currentState);
            breakBlockAndCollect(pos, currentState);
            totalBroken++;

            // Particles
            if (particlesEnabled && (blocksThisTick - 1) % Math.max(1, blocksPerTick / 50) == 0) {
                // Particles are thinned to roughly 50 per call, for example blocksPerTick 500
                // gives a step of 10, so examined positions 1, 11, 21 and so on qualify if they
                // were broken there.
                particlePositions.add(pos);
            }
        }

        // Spawn particles in batch
        if (particlesEnabled && !particlePositions.isEmpty()) {
            ParticleHelper.spawnBatchParticles(world, particlePositions, particleDensity, 50);
        }

        if (currentIndex >= positions.size()) {
            onComplete();
            return true;
        }

        showProgress();
        return false;
    }

    // ============ WAVE MODE ============

    private boolean tickWave() {
        if (currentRing >= waveRings.size()) {
            onComplete();
            return true;
        }

        waveTickCounter++;

        // With a delay of 3, calls one and two only update the action bar and call three breaks
        // the ring; a delay of 0 or 1 breaks a ring on every call.
        if (waveTickCounter < waveDelayTicks) {
            int pct = (int)((float) currentRing / waveRings.size() * 100);
            player.method_7353(class_2561.method_43470("🌊 Wave... " + pct + "% (ring " + (currentRing + 1) + "/" + waveRings.size() + ")")
                    .method_27692(class_124.field_1065), true);
            return false;
        }

        // Resetting here makes the next ring wait a full delay again, counted from this break.
        waveTickCounter = 0;

        List<class_2338> ring = waveRings.get(currentRing);
        List<class_2338> particlePositions = new ArrayList<>();

        // A whole ring is broken in one call regardless of blocksPerTick, so a large outer ring
        // can cost far more than a normal-mode tick.
        for (class_2338 pos : ring) {
            class_2680 currentState = world.method_8320(pos);
            if (currentState.method_26204() != targetBlock) continue;

            undoData.put(pos.method_10062(), currentState);
            breakBlockAndCollect(pos, currentState);
            totalBroken++;

            if (particlesEnabled) {
                particlePositions.add(pos);
            }
        }

        // Spawn wave ring particles
        if (particlesEnabled && !particlePositions.isEmpty()) {
            // At most about 100 spots get wave particles: 350 broken positions give step 3, so
            // indices 0, 3 and onward up to 348 are used, which makes 117 spawns.
            int step = Math.max(1, particlePositions.size() / 100);
            for (int i = 0; i < particlePositions.size(); i += step) {
                ParticleHelper.spawnWaveParticles(world, particlePositions.get(i));
            }
        }

        currentRing++;

        int pct = (int)((float) currentRing / waveRings.size() * 100);
        // Chat gets a message only when a new tenth is reached, for example 37% gives milestone 3,
        // and it stays silent until 40%; 0% through 9% never report.
        int milestone = pct / 10;
        if (milestone > lastReportedMilestone && milestone > 0) {
            lastReportedMilestone = milestone;
            player.method_7353(class_2561.method_43470("🌊 Wave progress: " + pct + "% — "
                    + String.format("%,d", totalBroken) + " blocks broken (ring " + currentRing + "/" + waveRings.size() + ")")
                    .method_27692(class_124.field_1065), false);
        }

        // Completion is checked right after the last ring so the summary arrives in the same call,
        // rather than one delay later through the check at the top.
        if (currentRing >= waveRings.size()) {
            onComplete();
            return true;
        }

        return false;
    }

    private void showProgress() {
        // The percentage uses positions examined, while the counter shows blocks broken, so 50%
        // can display fewer broken blocks than half the total.
        int pct = (int)((float) currentIndex / positions.size() * 100);
        String itemsInfo = dropItems ? " | 📦" + String.format("%,d", totalItemsCollected) : "";
        player.method_7353(class_2561.method_43470("⛏ Breaking... " + pct + "% (" + String.format("%,d", totalBroken) + "/" + String.format("%,d", positions.size()) + ")" + itemsInfo)
                .method_27692(class_124.field_1080), true);

        int milestone = pct / 10;
        if (milestone > lastReportedMilestone && milestone > 0) {
            lastReportedMilestone = milestone;
            player.method_7353(class_2561.method_43470("⛏ Progress: " + pct + "% — " + String.format("%,d", totalBroken) + "/" + String.format("%,d", positions.size()) + " blocks"
                    + (dropItems ? " (📦 " + String.format("%,d", totalItemsCollected) + " items collected)" : ""))
                    .method_27692(class_124.field_1060), false);
        }
    }

    // ============ BLOCK BREAKING ============

    private void breakBlockAndCollect(class_2338 pos, class_2680 state) {
        // Drops are computed before the block is overwritten because collectDrops reads the
        // current state and block entity at this position.
        if (replaceBlock != null && replaceBlock != class_2246.field_10124) {
            if (dropItems) {
                collectDrops(pos, state);
            }
            // The replacement uses flag value 3, while plain removal below uses 35; the two paths
            // intentionally pass different flags to method_8652.
            world.method_8652(pos, replaceBlock.method_9564(), 3);
        } else {
            if (dropItems) {
                collectDrops(pos, state);
                world.method_8652(pos, class_2246.field_10124.method_9564(), 35);
            } else {
                world.method_8652(pos, class_2246.field_10124.method_9564(), 35);
            }
        }
    }

    private void collectDrops(class_2338 pos, class_2680 state) {
        // The player and the player's method_6047() item are passed to the drop calculation, so
        // the result depends on what the player holds at this moment.
        List<class_1799> drops = class_2248.method_9609(state, world, pos, world.method_8321(pos), player, player.method_6047());

        for (class_1799 drop : drops) {
            if (drop.method_7960()) continue;

            // Inserting may shrink the stack itself, so remember its size first
            int originalCount = drop.method_7947();
            class_1799 remaining = addToPlayerInventory(drop);

            if (!remaining.method_7960()) {
                overflowItems.add(remaining.method_7972());
            }

            // Only the part that fit counts as collected, for example a 64-item drop with 24 left
            // over adds 40.
            int actuallyCollected = originalCount - remaining.method_7947();
            totalItemsCollected += actuallyCollected;
        }
    }

    private class_1799 addToPlayerInventory(class_1799 stack) {
        // The first pass tops up matching partial slots, for example 20 items into a slot holding
        // 50 of 64 adds 14 and leaves 6 for the second pass.
        for (int i = 0; i < player.method_31548().field_7547.size(); i++) {
            class_1799 slot = player.method_31548().field_7547.get(i);
            if (!slot.method_7960() && class_1799.method_31577(slot, stack)) {
                int space = slot.method_7914() - slot.method_7947();
                if (space > 0) {
                    int toAdd = Math.min(space, stack.method_7947());
                    slot.method_7933(toAdd);
                    stack.method_7934(toAdd);
                    if (stack.method_7960()) return class_1799.field_8037;
                }
            }
        }

        // Whatever is left goes as one copy into the first empty slot, so the caller receives the
        // empty constant and records no overflow.
        for (int i = 0; i < player.method_31548().field_7547.size(); i++) {
            class_1799 slot = player.method_31548().field_7547.get(i);
            if (slot.method_7960()) {
                player.method_31548().field_7547.set(i, stack.method_7972());
                return class_1799.field_8037;
            }
        }

        // Returns the same stack object, already shrunk by the first pass, when no empty slot
        // exists.
        return stack;
    }

    private void dropOverflowItems() {
        if (overflowItems.isEmpty()) return;

        // Optimize: merge similar items
        List<class_1799> merged = mergeStacks(overflowItems);

        // Items spawn half a block above the player's position with zero velocity, so they land at
        // the player's feet instead of scattering.
        class_243 pos = player.method_19538();
        int totalDropped = 0;
        for (class_1799 stack : merged) {
            if (stack.method_7960()) continue;

            class_1542 itemEntity = new class_1542(world, pos.field_1352, pos.field_1351 + 0.5, pos.field_1350, stack);
            itemEntity.method_18800(0.0, 0.0, 0.0);
            itemEntity.method_6982(0);
            world.method_8649(itemEntity);
            totalDropped += stack.method_7947();
        }

        if (totalDropped > 0) {
            player.method_7353(class_2561.method_43470("⚠ Inventory full! " + String.format("%,d", totalDropped) + " overflow items dropped at your feet.")
                    .method_27692(class_124.field_1054), false);
        }

        // Clearing makes a later call a no-op, so cancel after completion or a second completion
        // path cannot drop the same items twice.
        overflowItems.clear();
    }

    // Merge similar items into max-size stacks
    private List<class_1799> mergeStacks(List<class_1799> stacks) {
        // Stacks are grouped by registry id, and a stack whose data differs from that group's
        // first stack goes to a group of its own. Each group takes its first stack as the
        // template, and the LinkedHashMap keeps first-seen order.
        Map<String, List<class_1799>> grouped = new LinkedHashMap<>();

        for (class_1799 s : stacks) {
            if (s.method_7960()) continue;
            String key = class_7923.field_41178.method_10221(s.method_7909()).toString();
            while (grouped.containsKey(key) && !class_1799.method_31577(grouped.get(key).get(0), s)) key += "+";
            // For one id, each stack lands under the first key whose group starts with a matching
            // stack, or under a new key with one more plus sign when none matches.
            grouped.computeIfAbsent(key, k -> new ArrayList<>()).add(s);
        }

        List<class_1799> merged = new ArrayList<>();
        for (List<class_1799> group : grouped.values()) {
            int totalCount = 0;
            class_1799 template = null;
            for (class_1799 s : group) {
                totalCount += s.method_7947();
                if (template == null) template = s;
            }
            if (template == null) continue;
            int maxStack = template.method_7914();
            // The group total is re-split into full stacks, for example 30 and 50 items with a
            // limit of 64 become 64 and 16.
            while (totalCount > 0) {
                int toAdd = Math.min(totalCount, maxStack);
                // Each new stack copies the template, so grouped stacks all take on the first
                // stack's data with only the count changed.
                class_1799 newStack = template.method_7972();
                newStack.method_7939(toAdd);
                merged.add(newStack);
                totalCount -= toAdd;
            }
        }
        return merged;
    }

    private void onComplete() {
        // Setting completed first makes later tick() calls return true immediately and lets
        // startUndo accept this task.
        completed = true;
        dropOverflowItems();

        String blockName = targetBlock.method_9518().getString();
        String action;
        if (replaceBlock != null && replaceBlock != class_2246.field_10124) {
            String replaceName = replaceBlock.method_9518().getString();
            action = "Replaced " + String.format("%,d", totalBroken) + " " + blockName + " with " + replaceName;
        } else {
            action = "Destroyed " + String.format("%,d", totalBroken) + " " + blockName + " blocks";
        }

        player.method_7353(
                class_2561.method_43470("✔ ").method_27692(class_124.field_1060).method_10852(
                        class_2561.method_43470(action + ".").method_27692(class_124.field_1068)
                ),
                false
        );

        if (dropItems && totalItemsCollected > 0) {
            player.method_7353(
                    class_2561.method_43470("📦 Collected " + String.format("%,d", totalItemsCollected) + " items directly to inventory!")
                            .method_27692(class_124.field_1060),
                    false
            );
        }

        // Final explosion for large operations
        if (particlesEnabled && totalBroken > 100) {
            // The finishing burst appears at the wave center when one was given, otherwise at the
            // player's position, and only after more than 100 blocks were broken.
            ParticleHelper.spawnExplosionParticles(world, center != null ? center : player.method_24515(), particleDensity);
        }

        player.method_7353(
                class_2561.method_43470("💡 Use ").method_27692(class_124.field_1080)
                        .method_10852(class_2561.method_43470("/massbreak undo").method_27695(class_124.field_1075, class_124.field_1067))
                        .method_10852(class_2561.method_43470(" to reverse.").method_27692(class_124.field_1080)),
                false
        );
    }

    // ============ UNDO ============

    private boolean tickUndo() {
        // Once undo has ended, tick() keeps returning true so the caller can drop the task.
        if (undoCompleted) return true;
        // This ends the undo early but leaves undone false, which is why startUndo accepts a new
        // attempt that begins again from the first entry.
        if (player.method_14239()) { undoCompleted = true; return true; }

        int restored = 0;
        // Undo uses the same blocksPerTick budget as normal breaking, so restoring takes as many
        // calls as breaking did in normal mode.
        while (undoIndex < undoList.size() && restored < blocksPerTick) {
            Map.Entry<class_2338, class_2680> entry = undoList.get(undoIndex);
            undoIndex++;
            restored++;
            // Entries follow the HashMap's iteration order, not the order blocks were broken, so a
            // partly finished undo restores an arbitrary subset.
            world.method_8652(entry.getKey(), entry.getValue(), 3);
        }

        if (undoIndex >= undoList.size()) {
            undoCompleted = true;
            // undone is set only on full replay, and it blocks any further startUndo.
            undone = true;
            player.method_7353(class_2561.method_43470("✔ Undo complete! Restored " + String.format("%,d", undoList.size()) + " " + targetBlock.method_9518().getString() + " blocks.").method_27692(class_124.field_1060), false);
            return true;
        }

        int pct = (int)((float) undoIndex / undoList.size() * 100);
        player.method_7353(class_2561.method_43470("🔄 Restoring... " + pct + "% (" + String.format("%,d", undoIndex) + "/" + String.format("%,d", undoList.size()) + ")").method_27692(class_124.field_1065), true);

        int milestone = pct / 10;
        if (milestone > lastReportedMilestone && milestone > 0) {
            lastReportedMilestone = milestone;
            player.method_7353(class_2561.method_43470("🔄 Undo progress: " + pct + "% — " + String.format("%,d", undoIndex) + "/" + String.format("%,d", undoList.size()) + " blocks restored").method_27692(class_124.field_1065), false);
        }
        return false;
    }

    public boolean startUndo() {
        // A cancelled task never sets completed, but what it already broke can still be undone.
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

        // Copying to a list fixes the order so undoIndex stays meaningful across ticks, even
        // though undoData is a HashMap.
        undoList = new ArrayList<>(undoData.entrySet());
        undoIndex = 0;
        undoInProgress = true;
        undoCompleted = false;
        // The milestone is shared with the breaking phase, which usually left it at 10; without
        // this reset no undo milestones would be announced.
        lastReportedMilestone = -1;

        player.method_7353(class_2561.method_43470("🔄 Restoring " + String.format("%,d", undoData.size()) + " " + targetBlock.method_9518().getString() + " blocks...").method_27692(class_124.field_1065), false);
        return true;
    }

    public void cancel() {
        cancelled = true;
        // Cancelling during undo stops it at undoIndex, and startUndo may begin it again because
        // undone stays false.
        if (undoInProgress) undoCompleted = true;
        // Drop remaining overflow
        if (!overflowItems.isEmpty()) {
            // Cancel skips onComplete, so this is the only place where overflow from a cancelled
            // task reaches the world.
            dropOverflowItems();
        }
    }

    // ============ GETTERS ============

    public boolean isActive() {
        // A running undo counts as active even though completed or cancelled is already true.
        if (undoInProgress && !undoCompleted) return true;
        return !completed && !cancelled;
    }

    public String getDescription() {
        String blockName = targetBlock.method_9518().getString();
        String modeInfo = waveModeEnabled ? "🌊 Wave " : "";
        if (replaceBlock != null && replaceBlock != class_2246.field_10124) {
            modeInfo += "Replace ";
        }
        if (undoInProgress && !undoCompleted) {
            // A null undoList reports 0% instead of dividing by a missing list's size.
            int pct = undoList != null ? (int)((float) undoIndex / undoList.size() * 100) : 0;
            return "Restoring " + blockName + " (" + pct + "%)";
        }
        if (!completed && !cancelled) {
            // In wave mode progress is counted in finished rings, not positions, so a few large
            // outer rings make the percentage move unevenly.
            int total = waveModeEnabled && waveRings != null ? waveRings.size() : positions.size();
            int current = waveModeEnabled && waveRings != null ? currentRing : currentIndex;
            int pct = total > 0 ? (int)((float) current / total * 100) : 0;
            String items = dropItems ? " [📦" + String.format("%,d", totalItemsCollected) + "]" : "";
            return modeInfo + "Breaking " + blockName + " (" + pct + "%)" + items;
        }
        String items = dropItems && totalItemsCollected > 0 ? " [📦" + String.format("%,d", totalItemsCollected) + "]" : "";
        return "Completed: " + blockName + " x" + String.format("%,d", totalBroken) + items;
    }

    public boolean isCompleted() { return completed; }
    public boolean isCancelled() { return cancelled; }
    public boolean isUndone() { return undone; }
    public boolean isUndoInProgress() { return undoInProgress; }
    public boolean isUndoCompleted() { return undoCompleted; }
    /**
     * True only while an undo is running, when the task is no longer active as a break but tick()
     * must still be called.
     */
    public boolean needsTicking() { return undoInProgress && !undoCompleted; }
    public class_2248 getTargetBlock() { return targetBlock; }
    public int getTotalBroken() { return totalBroken; }
    public int getUndoDataSize() { return undoData.size(); }
    public class_3222 getPlayer() { return player; }
}
