/*
 * Runs a multi-step confirmation before a player's block break starts a bulk operation on many
 * blocks, and then drives those operations over server ticks. onBlockBroken handles each break.
 * The first break counts candidate blocks and stores a PendingConfirmation keyed by the player's
 * UUID. A later break of the same block type within the timeout either starts a preview, which
 * stores a fresh pending entry, or queues a MassBreakTask, FlattenTask or TimelapseTask.
 * onServerTick drops expired pending entries, ticks the preview manager and each queued task,
 * files finished tasks into a per-player newest-first undo history, and removes tasks once they
 * stop needing ticks. Undo re-queues the same task object in its tick list, so one tick loop
 * drives both the work and its reversal.
 */
package com.welletra;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Core logic — 3-step confirmation flow:
 *
 * Step 1: Break a block → counts matches automatically
 * Step 2: Break the SAME type again within timeout → opens preview or executes
 * Step 3 (if preview enabled): Break again to EXECUTE, or wait for auto-cancel
 */
public class BlockBreakHandler {

    /**
     * One pending request per player; a put replaces any earlier one. It is read and written from
     * onBlockBroken, showPreview, cancelAllTasks and getActiveTaskDescriptions, and swept with
     * removeIf in onServerTick.
     */
    private final Map<UUID, PendingConfirmation> pendingConfirmations = new ConcurrentHashMap<>();
    /**
     * Mass-break tasks being ticked, including ones re-added to run an undo. Every access in this
     * class is inside synchronized (activeTasks) because the list is a plain ArrayList iterated in
     * onServerTick.
     */
    private final List<MassBreakTask> activeTasks = new ArrayList<>();
    /**
     * Flatten tasks being ticked. Every access in this class is guarded by synchronizing on this
     * list, as with activeTasks.
     */
    private final List<FlattenTask> flattenTasks = new ArrayList<>();
    /**
     * Timelapse tasks being ticked. Every access in this class is guarded by synchronizing on this
     * list, as with activeTasks.
     */
    private final List<TimelapseTask> timelapseTasks = new ArrayList<>();
    /**
     * Per-player history, newest at index 0, trimmed to MAX_UNDO_HISTORY by addToHistory. It mixes
     * three task types, so readers tell them apart with instanceof and skip anything else. The
     * inner lists are plain ArrayLists.
     */
    private final Map<UUID, List<Object>> undoHistory = new ConcurrentHashMap<>();
    /**
     * hasPreview on this manager decides whether a confirming break opens a preview or executes
     * the operation.
     */
    private final PreviewManager previewManager = new PreviewManager();

    /**
     * When an eleventh entry is added, the oldest one (the last in the list) is dropped.
     */
    private static final int MAX_UNDO_HISTORY = 10;

    public PreviewManager getPreviewManager() { return previewManager; }

    /**
     * Returns true on every path, so the result never depends on the branch taken. The guards run
     * first: global and block-break toggles, the creative requirement, the operator check at level
     * 2, the blacklist matched on the full id string, and the method_26215 check on the state. If
     * any of them fails, the break is left alone and no pending entry is touched.
     */
    public boolean onBlockBroken(class_3222 player, class_3218 world, class_2338 pos, class_2680 state) {
        ModConfig config = ModConfig.get();

        if (!config.enabled || !config.blockBreakEnabled) return true;

        class_2248 brokenBlock = state.method_26204();
        UUID playerUuid = player.method_5667();
        class_2960 blockId = class_7923.field_41175.method_10221(brokenBlock);
        String blockIdStr = blockId.toString();

        if (config.requireCreativeMode && !player.method_7337()) return true;
        if (config.requireOperator && !player.method_5687(2)) return true;
        if (config.blacklistedBlocks.contains(blockIdStr)) return true;
        if (state.method_26215()) return true;

        // The server tick count is both the start time stored in a new pending entry and the clock
        // used to judge expiry.
        long currentTick = world.method_8503().method_3780();
        PendingConfirmation pending = pendingConfirmations.get(playerUuid);

        // Check expiration
        if (pending != null && pending.isExpired(currentTick)) {
            pendingConfirmations.remove(playerUuid);
            player.method_7353(
                    class_2561.method_43470("✖ Previous request expired.").method_27692(class_124.field_1080),
                    false
            );
            pending = null;
        }

        // Confirmed! Same block type again
        if (pending != null && pending.getBlockType() == brokenBlock) {
            pendingConfirmations.remove(playerUuid);

            // FLATTEN mode
            if (config.flattenEnabled) {
                // Flatten outranks preview, timelapse and plain execution. With flattenEnabled,
                // the second break acts at once and no preview is shown.
                executeFlatten(player, world, config);
                return true;
            }

            // If preview is enabled, this click confirms preview → show what will happen. While
            // the preview is showing, this is the third break and falls through to execute.
            if (config.previewEnabled && !previewManager.hasPreview(playerUuid)) {
                showPreview(player, world, brokenBlock, pos, config);
                return true;
            }

            // Timelapse mode
            if (config.timelapseEnabled) {
                executeTimelapse(player, world, brokenBlock, pos, config);
                return true;
            }

            // Direct execute
            executeMassBreak(player, world, brokenBlock, pos, config);
            return true;
        }

        // Different block → cancel pending
        if (pending != null && pending.getBlockType() != brokenBlock) {
            pendingConfirmations.remove(playerUuid);
            player.method_7353(
                    class_2561.method_43470("✖ Previous request cancelled (different block).").method_27692(class_124.field_1080),
                    false
            );
        }

        // First break — count matches
        int matchCount;
        if (config.flattenEnabled) {
            matchCount = countFlattenBlocks(world, player.method_24515(), config);
        } else if (config.chainModeEnabled) {
            matchCount = ChainScanner.countConnected(world, pos, brokenBlock, config.chainMaxBlocks);
        } else {
            matchCount = countMatchingBlocks(world, player.method_24515(), brokenBlock, config.blockRadius);
        }

        // With zero matches, nothing is stored and no message is sent. The break simply proceeds.
        if (matchCount <= 0) return true;
        // An over-limit count stores no pending entry, so the next break is again a first break.
        // The execute methods still truncate to the same limit, because the world can change
        // between counting and running.
        if (matchCount > config.maxBlocksPerOperation) {
            player.method_7353(
                    class_2561.method_43470("⚠ Found " + String.format("%,d", matchCount) + " blocks, exceeds limit.")
                            .method_27695(class_124.field_1061, class_124.field_1067),
                    false
            );
            return true;
        }

        // Store pending
        PendingConfirmation newPending = new PendingConfirmation(
                playerUuid, brokenBlock, currentTick,
                config.getBlockConfirmationTimeoutTicks(), matchCount
        );
        pendingConfirmations.put(playerUuid, newPending);

        String blockName = brokenBlock.method_9518().getString();

        // Show confirmation message with mode type
        String modeText;
        if (config.flattenEnabled) {
            modeText = "Flatten (Y=" + config.flattenY + ")";
        } else if (config.timelapseEnabled) {
            modeText = "Timelapse " + (config.timelapseOutwardExpand ? "outward" : "inward");
        } else if (config.chainModeEnabled) {
            modeText = "Chain (connected)";
        } else {
            modeText = "Standard";
        }
        if (config.waveModeEnabled && !config.timelapseEnabled && !config.flattenEnabled) modeText += " + Wave";
        if (config.replaceModeEnabled) modeText += " + Replace → " + config.replaceWithBlock;
        if (config.previewEnabled) modeText += " + Preview";

        player.method_7353(class_2561.method_43470("")
                .method_10852(class_2561.method_43470("━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━").method_27692(class_124.field_1065)), false);

        player.method_7353(
                class_2561.method_43470("⚠ MASS BLOCK BREAKER ⚠")
                        .method_27695(class_124.field_1065, class_124.field_1067),
                false
        );

        // Flatten does not act on the broken block's type, so the message shows the target Y
        // rather than the block name.
        if (config.flattenEnabled) {
            player.method_7353(
                    class_2561.method_43470("Action: ").method_27692(class_124.field_1080)
                            .method_10852(class_2561.method_43470("FLATTEN to Y=" + config.flattenY)
                                    .method_27695(class_124.field_1054, class_124.field_1067)),
                    false
            );
        } else {
            player.method_7353(
                    class_2561.method_43470("Block: ").method_27692(class_124.field_1080)
                            .method_10852(class_2561.method_43470(blockName).method_27695(class_124.field_1054, class_124.field_1067))
                            .method_10852(class_2561.method_43470(" (" + blockIdStr + ")").method_27692(class_124.field_1063)),
                    false
            );
        }

        player.method_7353(
                class_2561.method_43470("Found: ").method_27692(class_124.field_1080)
                        .method_10852(class_2561.method_43470(String.format("%,d", matchCount)).method_27695(class_124.field_1061, class_124.field_1067))
                        .method_10852(class_2561.method_43470(" blocks").method_27692(class_124.field_1080)),
                false
        );

        player.method_7353(
                class_2561.method_43470("Mode: ").method_27692(class_124.field_1080)
                        .method_10852(class_2561.method_43470(modeText).method_27692(class_124.field_1076)),
                false
        );

        // The seconds shown are the raw config value formatted to one decimal place. The stored
        // pending entry uses getBlockConfirmationTimeoutTicks instead.
        player.method_7353(class_2561.method_43470("")
                .method_10852(class_2561.method_43470("► Break another ").method_27692(class_124.field_1060))
                .method_10852(class_2561.method_43470(blockName).method_27695(class_124.field_1054, class_124.field_1067))
                .method_10852(class_2561.method_43470(" within ").method_27692(class_124.field_1060))
                .method_10852(class_2561.method_43470(String.format("%.1f seconds", config.blockConfirmationTimeoutSeconds))
                        .method_27695(class_124.field_1075, class_124.field_1067))
                .method_10852(class_2561.method_43470(" to confirm!").method_27692(class_124.field_1060)),
                false
        );

        player.method_7353(class_2561.method_43470("")
                .method_10852(class_2561.method_43470("━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━").method_27692(class_124.field_1065)), false);

        return true;
    }

    // ==================== EXECUTE ====================

    private void executeFlatten(class_3222 player, class_3218 world, ModConfig config) {
        // Stop preview if active
        previewManager.stopPreview(player);

        // The fill block starts from class_2246.field_10340. It is replaced only when
        // flattenFillBlock parses to a non-null id and that id is registered, so a malformed or
        // unknown id silently keeps the default.
        class_2248 fillBlock = class_2246.field_10340;
        if (config.flattenFillBlock != null) {
            class_2960 fillId = class_2960.method_12829(config.flattenFillBlock);
            if (fillId != null && class_7923.field_41175.method_10250(fillId)) {
                fillBlock = class_7923.field_41175.method_10223(fillId);
            }
        }

        player.method_7353(
                class_2561.method_43470("🏗 Confirmed! Flattening area to Y=" + config.flattenY + "...")
                        .method_27695(class_124.field_1060, class_124.field_1067),
                false
        );

        // The flatten area is built from flattenY and blockRadius, the same inputs
        // countFlattenBlocks used. The total reported below is read back from the task itself
        // rather than from the earlier count.
        FlattenTask task = new FlattenTask(
                player, world, config.flattenY, config.blockRadius,
                fillBlock, config.flattenFillBelow,
                config.blocksPerTick, config.particlesEnabled, config.particleDensity
        );

        player.method_7353(
                class_2561.method_43470("Processing " + String.format("%,d", task.getTotalWork()) + " blocks...")
                        .method_27692(class_124.field_1080),
                false
        );

        // onServerTick iterates this list under the same lock, so adding without it could break
        // that iteration.
        synchronized (flattenTasks) {
            flattenTasks.add(task);
        }
    }

    /**
     * Rescans at execution time with the same chain-or-cube choice used for the count. The queued
     * positions are therefore those present now, not at the first break.
     */
    private void executeTimelapse(class_3222 player, class_3218 world,
                                  class_2248 targetBlock, class_2338 brokenPos, ModConfig config) {
        // Stop preview
        previewManager.stopPreview(player);

        // Scan blocks
        List<class_2338> positions;
        if (config.chainModeEnabled) {
            positions = ChainScanner.scanConnected(world, brokenPos, targetBlock, config.chainMaxBlocks);
        } else {
            positions = findMatchingBlocks(world, player.method_24515(), targetBlock, config.blockRadius);
        }

        // An empty scan ends the request with only a message. The pending entry was already
        // removed by onBlockBroken, so nothing is left to confirm.
        if (positions.isEmpty()) {
            player.method_7353(class_2561.method_43470("No matching blocks found.").method_27692(class_124.field_1054), false);
            return;
        }

        // Truncation keeps the first maxBlocksPerOperation positions in scan order. Example: 5,000
        // found with a limit of 4,000 keeps entries 0 to 3,999. subList returns a view backed by
        // the scanned list.
        if (positions.size() > config.maxBlocksPerOperation) {
            positions = positions.subList(0, config.maxBlocksPerOperation);
        }

        // Parse replace block
        class_2248 replaceBlock = class_2246.field_10124;
        // Without replace mode, or when the configured id does not parse or is not registered,
        // replaceBlock stays class_2246.field_10124.
        if (config.replaceModeEnabled && config.replaceWithBlock != null) {
            class_2960 replaceId = class_2960.method_12829(config.replaceWithBlock);
            if (replaceId != null && class_7923.field_41175.method_10250(replaceId)) {
                replaceBlock = class_7923.field_41175.method_10223(replaceId);
            }
        }

        String direction = config.timelapseOutwardExpand ? "outward" : "inward";
        player.method_7353(
                class_2561.method_43470("🎬 Confirmed! Starting timelapse " + direction + " dissolve of "
                                + targetBlock.method_9518().getString() + "...")
                        .method_27695(class_124.field_1076, class_124.field_1067),
                false
        );

        player.method_7353(
                class_2561.method_43470("Processing " + String.format("%,d", positions.size()) + " blocks across rings...")
                        .method_27692(class_124.field_1080),
                false
        );

        // The player's current position is passed in addition to the scanned positions. The
        // outward flag and the per-layer settings shape how the task walks through them.
        TimelapseTask task = new TimelapseTask(
                player, world, targetBlock, positions,
                replaceBlock,
                config.timelapseLayerDelayTicks,
                config.timelapseBlocksPerLayer,
                config.timelapseOutwardExpand,
                config.particlesEnabled, config.particleDensity,
                config.blocksPerTick,
                player.method_24515()
        );

        synchronized (timelapseTasks) {
            timelapseTasks.add(task);
        }
    }

    /**
     * Scans the same way as execution, but does not truncate to maxBlocksPerOperation before
     * previewing. The new pending entry lets a further break of the same type reach the execute
     * path while hasPreview is true.
     */
    private void showPreview(class_3222 player, class_3218 world,
                             class_2248 targetBlock, class_2338 brokenPos, ModConfig config) {
        // Scan blocks
        List<class_2338> positions;
        if (config.chainModeEnabled) {
            positions = ChainScanner.scanConnected(world, brokenPos, targetBlock, config.chainMaxBlocks);
        } else {
            positions = findMatchingBlocks(world, player.method_24515(), targetBlock, config.blockRadius);
        }

        // With nothing found, no preview starts and no pending entry is stored. The next break of
        // this type therefore starts a new count.
        if (positions.isEmpty()) {
            player.method_7353(class_2561.method_43470("No matching blocks found.").method_27692(class_124.field_1054), false);
            return;
        }

        // Start preview
        previewManager.startPreview(player, world, positions, config.previewDurationSeconds);

        player.method_7353(
                class_2561.method_43470("► Break another ").method_27692(class_124.field_1060)
                        .method_10852(class_2561.method_43470(targetBlock.method_9518().getString())
                                .method_27695(class_124.field_1054, class_124.field_1067))
                        .method_10852(class_2561.method_43470(" to EXECUTE.").method_27692(class_124.field_1060)),
                false
        );

        // Set up NEW pending for execution confirmation
        long currentTick = world.method_8503().method_3780();
        // The timeout assumes 20 ticks per second. For example, previewDurationSeconds = 10 gives
        // 200 ticks, stored as a long so the multiplication cannot overflow int.
        PendingConfirmation executePending = new PendingConfirmation(
                player.method_5667(), targetBlock, currentTick,
                config.previewDurationSeconds * 20L, // expires when preview ends
                positions.size()
        );
        pendingConfirmations.put(player.method_5667(), executePending);
    }

    /**
     * The confirmation message is sent before the scan. A player can therefore see "Confirmed!"
     * followed by "No matching blocks found." if the blocks have changed since counting.
     */
    private void executeMassBreak(class_3222 player, class_3218 world,
                                  class_2248 targetBlock, class_2338 brokenPos, ModConfig config) {
        // Stop any preview
        previewManager.stopPreview(player);

        player.method_7353(
                class_2561.method_43470("⛏ Confirmed! Starting mass break of ")
                        .method_27692(class_124.field_1060)
                        .method_10852(class_2561.method_43470(targetBlock.method_9518().getString())
                                .method_27695(class_124.field_1054, class_124.field_1067)),
                false
        );

        // Scan
        List<class_2338> positions;
        if (config.chainModeEnabled) {
            positions = ChainScanner.scanConnected(world, brokenPos, targetBlock, config.chainMaxBlocks);
        } else {
            positions = findMatchingBlocks(world, player.method_24515(), targetBlock, config.blockRadius);
        }

        if (positions.isEmpty()) {
            player.method_7353(class_2561.method_43470("No matching blocks found.").method_27692(class_124.field_1054), false);
            return;
        }

        // Truncation follows scan order, as in executeTimelapse. For the cube scan, that order
        // runs by x, then z, then y.
        if (positions.size() > config.maxBlocksPerOperation) {
            positions = positions.subList(0, config.maxBlocksPerOperation);
        }

        // Parse replace block
        class_2248 replaceBlock = class_2246.field_10124;
        // Falls back to class_2246.field_10124 when replace mode is off or the configured id is
        // invalid or unregistered.
        if (config.replaceModeEnabled && config.replaceWithBlock != null) {
            class_2960 replaceId = class_2960.method_12829(config.replaceWithBlock);
            if (replaceId != null && class_7923.field_41175.method_10250(replaceId)) {
                replaceBlock = class_7923.field_41175.method_10223(replaceId);
            }
        }

        player.method_7353(
                class_2561.method_43470("Processing " + String.format("%,d", positions.size()) + " blocks...")
                        .method_27692(class_124.field_1080),
                false
        );

        // Only this task type receives blockDropItems and the wave mode and delay, matching the "+
        // Wave" label built in onBlockBroken.
        MassBreakTask task = new MassBreakTask(
                player, world, targetBlock, positions,
                config.blockDropItems, config.blocksPerTick,
                replaceBlock,
                config.waveModeEnabled, config.waveDelayTicks,
                config.particlesEnabled, config.particleDensity,
                player.method_24515()
        );

        synchronized (activeTasks) {
            activeTasks.add(task);
        }
    }

    // ==================== FLATTEN COUNT ====================

    private int countFlattenBlocks(class_3218 world, class_2338 center, ModConfig config) {
        // Counts the work a flatten would do in a square column of (2 × blockRadius + 1)² around
        // the player. Example: radius 5 gives 121 columns per layer.
        int count = 0;
        class_2338.class_2339 mutable = new class_2338.class_2339();
        int minX = center.method_10263() - config.blockRadius;
        int maxX = center.method_10263() + config.blockRadius;
        int minZ = center.method_10260() - config.blockRadius;
        int maxZ = center.method_10260() + config.blockRadius;
        // The top is capped at 256 above flattenY and at one below the world's method_31600 value.
        // Example: flattenY = 64 scans layers from min(limit − 1, 320) down to 65.
        int maxY = Math.min(world.method_31600() - 1, config.flattenY + 256);

        // Count above flatten Y
        for (int y = maxY; y > config.flattenY; y--) {
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    mutable.method_10103(x, y, z);
                    if (!world.method_8320(mutable).method_26215()) {
                        count++;
                    }
                }
            }
        }

        // Count gaps below
        if (config.flattenFillBelow) {
            // Checks layers from flattenY down to ten below it, clamped by the world's
            // method_31607 value; that is at most 11 layers including flattenY. A position counts
            // when its state passes method_26215 or its fluid state fails method_15769.
            int minY = Math.max(world.method_31607(), config.flattenY - 10);
            for (int y = config.flattenY; y >= minY; y--) {
                for (int x = minX; x <= maxX; x++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        mutable.method_10103(x, y, z);
                        class_2680 state = world.method_8320(mutable);
                        if (state.method_26215() || !state.method_26227().method_15769()) {
                            count++;
                        }
                    }
                }
            }
        }

        return count;
    }

    // ==================== UNDO ====================

    public void undoLastBreak(class_3222 player, int index) {
        // index is zero-based into the filtered undoable list, not into the full history. A task
        // is undoable when it completed or was cancelled, is not undone, and no longer needs
        // ticking. Example: history [A undone, B completed, C in progress, D cancelled] gives
        // undoable [B, D], and index 1 picks D.
        UUID playerUuid = player.method_5667();
        List<Object> history = undoHistory.get(playerUuid);

        if (history == null || history.isEmpty()) {
            player.method_7353(class_2561.method_43470("✖ No operations to undo!").method_27692(class_124.field_1061), false);
            return;
        }

        // The list is built in history order, and history is newest first. Index 0 is therefore
        // the most recent completed or cancelled operation that is not undone or being undone.
        List<Object> undoable = new ArrayList<>();
        for (Object task : history) {
            if (task instanceof MassBreakTask t && (t.isCompleted() || t.isCancelled()) && !t.isUndone() && !t.needsTicking()) undoable.add(t);
            if (task instanceof FlattenTask t && (t.isCompleted() || t.isCancelled()) && !t.isUndone() && !t.needsTicking()) undoable.add(t);
            if (task instanceof TimelapseTask t && (t.isCompleted() || t.isCancelled()) && !t.isUndone() && !t.needsTicking()) undoable.add(t);
        }

        if (undoable.isEmpty()) {
            player.method_7353(class_2561.method_43470("✖ No operations available to undo!").method_27692(class_124.field_1061), false);
            return;
        }

        // Negative indexes and indexes past the end are rejected with the number of undoable
        // operations.
        if (index < 0 || index >= undoable.size()) {
            player.method_7353(
                    class_2561.method_43470("✖ Invalid index! You have " + undoable.size() + " undoable.")
                            .method_27692(class_124.field_1061),
                    false
            );
            return;
        }

        // At most one of these instanceof tests can match. The task is re-queued in its own tick
        // list only when startUndo returns true; on false, nothing is queued and no message is
        // sent. The task stays in history, so onServerTick drives its reversal and showUndoHistory
        // reports it.
        Object task = undoable.get(index);
        if (task instanceof MassBreakTask t && t.startUndo()) {
            synchronized (activeTasks) { activeTasks.add(t); }
        }
        if (task instanceof FlattenTask t && t.startUndo()) {
            synchronized (flattenTasks) { flattenTasks.add(t); }
        }
        if (task instanceof TimelapseTask t && t.startUndo()) {
            synchronized (timelapseTasks) { timelapseTasks.add(t); }
        }
    }

    /**
     * Lists the full history, newest first, numbered from 1. The "#" in each status counts only
     * undoable entries, in the same order undoLastBreak builds its list, so #n corresponds to
     * index n − 1 there.
     */
    public void showUndoHistory(class_3222 player) {
        UUID playerUuid = player.method_5667();
        List<Object> history = undoHistory.get(playerUuid);

        if (history == null || history.isEmpty()) {
            player.method_7353(class_2561.method_43470("No history.").method_27692(class_124.field_1080), false);
            return;
        }

        player.method_7353(class_2561.method_43470("━━━ Block Operation History ━━━").method_27692(class_124.field_1065), false);

        int undoableIndex = 0;
        for (int i = 0; i < history.size(); i++) {
            Object task = history.get(i);
            String desc; int count; String status; class_124 statusColor;

            if (task instanceof MassBreakTask t) {
                desc = t.getTargetBlock().method_9518().getString(); count = t.getTotalBroken();
                // Status is checked in this order: undone, still ticking (shown as undoing), then
                // completed or cancelled. An entry that matches none of these is shown as in
                // progress.
                if (t.isUndone()) { status = "UNDONE"; statusColor = class_124.field_1060; }
                else if (t.needsTicking()) { status = "UNDOING..."; statusColor = class_124.field_1065; }
                else if (t.isCompleted() || t.isCancelled()) { undoableIndex++; status = "UNDOABLE (#" + undoableIndex + ")"; statusColor = class_124.field_1075; }
                else { status = "IN PROGRESS"; statusColor = class_124.field_1054; }
            } else if (task instanceof FlattenTask t) {
                desc = "Flatten"; count = t.getTotalBroken();
                if (t.isUndone()) { status = "UNDONE"; statusColor = class_124.field_1060; }
                else if (t.needsTicking()) { status = "UNDOING..."; statusColor = class_124.field_1065; }
                else if (t.isCompleted() || t.isCancelled()) { undoableIndex++; status = "UNDOABLE (#" + undoableIndex + ")"; statusColor = class_124.field_1075; }
                else { status = "IN PROGRESS"; statusColor = class_124.field_1054; }
            } else if (task instanceof TimelapseTask t) {
                desc = "Timelapse " + t.getTargetBlock().method_9518().getString(); count = t.getTotalBroken();
                if (t.isUndone()) { status = "UNDONE"; statusColor = class_124.field_1060; }
                else if (t.needsTicking()) { status = "UNDOING..."; statusColor = class_124.field_1065; }
                else if (t.isCompleted() || t.isCancelled()) { undoableIndex++; status = "UNDOABLE (#" + undoableIndex + ")"; statusColor = class_124.field_1075; }
                else { status = "IN PROGRESS"; statusColor = class_124.field_1054; }
            } else { continue; }

            player.method_7353(
                    class_2561.method_43470("  " + (i+1) + ". ").method_27692(class_124.field_1080)
                            .method_10852(class_2561.method_43470(desc).method_27692(class_124.field_1054))
                            .method_10852(class_2561.method_43470(" x" + String.format("%,d", count)).method_27692(class_124.field_1068))
                            .method_10852(class_2561.method_43470(" [" + status + "]").method_27692(statusColor)),
                    false
            );
        }
        player.method_7353(
                class_2561.method_43470("Use ").method_27692(class_124.field_1080)
                        .method_10852(class_2561.method_43470("/massbreak undo [#]").method_27692(class_124.field_1075))
                        .method_10852(class_2561.method_43470(" to undo.").method_27692(class_124.field_1080)),
                false
        );
    }

    /**
     * Empties the list in place and keeps the map entry, so addToHistory reuses the same list.
     * Tasks already in the tick lists keep running.
     */
    public void clearUndoHistory(class_3222 player) {
        UUID playerUuid = player.method_5667();
        List<Object> history = undoHistory.get(playerUuid);
        if (history == null || history.isEmpty()) {
            player.method_7353(class_2561.method_43470("No history to clear.").method_27692(class_124.field_1080), false);
            return;
        }
        history.clear();
        player.method_7353(class_2561.method_43470("✔ History cleared.").method_27692(class_124.field_1060), false);
    }

    /**
     * The count includes one for a removed pending entry plus one for each of the player's tasks
     * that reported isActive before being cancelled. Stopping the preview is not counted.
     * Cancelled tasks stay in their lists until onServerTick handles them.
     */
    public int cancelAllTasks(class_3222 player) {
        UUID playerUuid = player.method_5667();
        int cancelled = 0;

        // Cancel pending
        if (pendingConfirmations.remove(playerUuid) != null) cancelled++;

        // Stop preview
        previewManager.stopPreview(player);

        synchronized (activeTasks) {
            for (MassBreakTask t : activeTasks) {
                if (t.getPlayer().method_5667().equals(playerUuid) && t.isActive()) { t.cancel(); cancelled++; }
            }
        }
        synchronized (flattenTasks) {
            for (FlattenTask t : flattenTasks) {
                if (t.getPlayer().method_5667().equals(playerUuid) && t.isActive()) { t.cancel(); cancelled++; }
            }
        }
        synchronized (timelapseTasks) {
            for (TimelapseTask t : timelapseTasks) {
                if (t.getPlayer().method_5667().equals(playerUuid) && t.isActive()) { t.cancel(); cancelled++; }
            }
        }
        return cancelled;
    }

    /**
     * Lines appear in a fixed order: pending request, preview, mass-break, flatten, then timelapse
     * tasks. The pending block count is the one stored at the first break, not a fresh scan.
     */
    public List<String> getActiveTaskDescriptions(class_3222 player) {
        UUID playerUuid = player.method_5667();
        List<String> descriptions = new ArrayList<>();

        PendingConfirmation pending = pendingConfirmations.get(playerUuid);
        if (pending != null) {
            descriptions.add("Pending: " + pending.getBlockType().method_9518().getString() + " (" + pending.getMatchCount() + " blocks)");
        }

        // Check preview
        if (previewManager.hasPreview(playerUuid)) {
            descriptions.add("👁 Preview active");
        }

        synchronized (activeTasks) {
            for (MassBreakTask t : activeTasks) {
                if (t.getPlayer().method_5667().equals(playerUuid) && t.isActive()) descriptions.add("⛏ " + t.getDescription());
            }
        }
        synchronized (flattenTasks) {
            for (FlattenTask t : flattenTasks) {
                if (t.getPlayer().method_5667().equals(playerUuid) && t.isActive()) descriptions.add("🏗 " + t.getDescription());
            }
        }
        synchronized (timelapseTasks) {
            for (TimelapseTask t : timelapseTasks) {
                if (t.getPlayer().method_5667().equals(playerUuid) && t.isActive()) descriptions.add("🎬 " + t.getDescription());
            }
        }
        return descriptions;
    }

    // ==================== HELPERS ====================

    private void addToHistory(UUID playerUuid, Object task) {
        // Insertion at index 0 keeps the list newest first. Example: with ten entries, adding one
        // makes eleven, and the loop removes the entry at index 10, the oldest.
        undoHistory.computeIfAbsent(playerUuid, k -> new ArrayList<>());
        List<Object> history = undoHistory.get(playerUuid);
        history.add(0, task);
        while (history.size() > MAX_UNDO_HISTORY) history.remove(history.size() - 1);
    }

    /**
     * Scans a cube of side 2 × radius + 1 around center. Only the y range is clamped to the
     * world's method_31607 and method_31600 − 1 values, while x and z are not. A position counts
     * when its block is the same object as targetBlock.
     */
    private int countMatchingBlocks(class_3218 world, class_2338 center, class_2248 targetBlock, int radius) {
        int count = 0;
        class_2338.class_2339 mutable = new class_2338.class_2339();
        int minX = center.method_10263()-radius, maxX = center.method_10263()+radius;
        int minY = Math.max(world.method_31607(), center.method_10264()-radius);
        int maxY = Math.min(world.method_31600() - 1, center.method_10264()+radius);
        int minZ = center.method_10260()-radius, maxZ = center.method_10260()+radius;
        for (int x=minX; x<=maxX; x++) for (int z=minZ; z<=maxZ; z++) for (int y=minY; y<=maxY; y++) {
            mutable.method_10103(x,y,z);
            if (world.method_8320(mutable).method_26204() == targetBlock) count++;
        }
        return count;
    }

    /**
     * Uses the same bounds and comparison as countMatchingBlocks, so both agree on an unchanged
     * world. The x, then z, then y loop order decides which positions survive a later subList
     * truncation. The mutable position is reused on each step, so each stored entry comes from
     * method_10062 rather than from the mutable itself.
     */
    private List<class_2338> findMatchingBlocks(class_3218 world, class_2338 center, class_2248 targetBlock, int radius) {
        List<class_2338> positions = new ArrayList<>();
        class_2338.class_2339 mutable = new class_2338.class_2339();
        int minX = center.method_10263()-radius, maxX = center.method_10263()+radius;
        int minY = Math.max(world.method_31607(), center.method_10264()-radius);
        int maxY = Math.min(world.method_31600() - 1, center.method_10264()+radius);
        int minZ = center.method_10260()-radius, maxZ = center.method_10260()+radius;
        for (int x=minX; x<=maxX; x++) for (int z=minZ; z<=maxZ; z++) for (int y=minY; y<=maxY; y++) {
            mutable.method_10103(x,y,z);
            if (world.method_8320(mutable).method_26204() == targetBlock) positions.add(mutable.method_10062());
        }
        return positions;
    }

    // ==================== TICK ====================

    public void onServerTick(long currentTick) {
        // removeIf on the ConcurrentHashMap's entry set drops every pending entry whose expiry has
        // passed, even if the player never breaks another block.
        pendingConfirmations.entrySet().removeIf(entry -> entry.getValue().isExpired(currentTick));

        // Preview tick
        previewManager.onServerTick(currentTick);

        // The lock is held for the whole pass, so additions from the execute and undo methods wait
        // until this list has been ticked.
        synchronized (activeTasks) {
            Iterator<MassBreakTask> it = activeTasks.iterator();
            while (it.hasNext()) {
                MassBreakTask task = it.next();
                boolean done = task.tick();
                // A finished task enters history only if it completed or was cancelled, was not
                // undoing, and broke at least one block. It stays in the tick list while
                // needsTicking still reports true.
                if (done) {
                    if ((task.isCompleted() || task.isCancelled()) && !task.isUndoInProgress() && task.getTotalBroken() > 0)
                        addToHistory(task.getPlayer().method_5667(), task);
                    if (!task.needsTicking()) it.remove();
                }
            }
        }

        // Same flow as the mass-break loop: record qualifying finished work in history, then
        // remove the task only once needsTicking reports false.
        synchronized (flattenTasks) {
            Iterator<FlattenTask> it = flattenTasks.iterator();
            while (it.hasNext()) {
                FlattenTask task = it.next();
                boolean done = task.tick();
                if (done) {
                    if ((task.isCompleted() || task.isCancelled()) && !task.isUndoInProgress() && task.getTotalBroken() > 0)
                        addToHistory(task.getPlayer().method_5667(), task);
                    if (!task.needsTicking()) it.remove();
                }
            }
        }
        // Same flow as the other two loops, applied to timelapse tasks under their own lock.
        synchronized (timelapseTasks) {
            Iterator<TimelapseTask> it = timelapseTasks.iterator();
            while (it.hasNext()) {
                TimelapseTask task = it.next();
                boolean done = task.tick();
                if (done) {
                    if ((task.isCompleted() || task.isCancelled()) && !task.isUndoInProgress() && task.getTotalBroken() > 0)
                        addToHistory(task.getPlayer().method_5667(), task);
                    if (!task.needsTicking()) it.remove();
                }
            }
        }
    }
}
