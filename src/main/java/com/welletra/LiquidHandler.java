/*
 * Runs a two-step mass removal of water or lava around a player, with undo. A bucket action
 * (checkBucketFill sees an empty bucket turn into a filled one; onBlockUse sees an empty bucket
 * used on a source block) counts matching fluid near the player. If that count is above one and
 * within the configured cap, it stores a pending confirmation and prints a prompt. A second
 * matching bucket action before expiry rescans and queues a MassLiquidTask. onServerTick drops
 * expired confirmations, ticks queued tasks and files finished ones into a per-player undo
 * history; the undo, history, clear, cancel and description methods work on those same maps and
 * the activeTasks list.
 */
package com.welletra;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3609;
import net.minecraft.class_3610;
import net.minecraft.class_3611;
import net.minecraft.class_3612;
import net.minecraft.class_3965;
import net.minecraft.class_7923;

public class LiquidHandler {
    
    /**
     * At most one pending confirmation per player UUID. An entry leaves when it is confirmed,
     * cancelled by cancelAllTasks, found expired in onBlockUse, or swept by onServerTick;
     * handleLiquidDetection can also overwrite an expired one.
     */
    private final Map<UUID, PendingLiquidConfirmation> pendingConfirmations = new ConcurrentHashMap<>();
    /**
     * Plain ArrayList, so every read and write in this class happens inside synchronized
     * (activeTasks). It holds removals in progress and tasks sent back by undoLastRemoval to be
     * undone, so a task can enter this list twice over its life.
     */
    private final List<MassLiquidTask> activeTasks = new ArrayList<>();
    /**
     * Per-player history with the newest task at index 0, trimmed to MAX_UNDO_HISTORY by
     * onServerTick. The inner lists are plain ArrayLists; they are read by the command methods and
     * written under the activeTasks lock in onServerTick.
     */
    private final Map<UUID, List<MassLiquidTask>> undoHistory = new ConcurrentHashMap<>();
    /**
     * When the history grows past this count, entries are dropped from the end, so the oldest go
     * first.
     */
    private static final int MAX_UNDO_HISTORY = 10;
    /**
     * Edge detector for checkBucketFill, keyed by player. It stores whether the player held
     * field_8550 in either hand on the previous call. A fill is acted on only when that flag was
     * set, no field_8550 is held any more, and a field_8705 or field_8187 item is now in either hand.
     */
    private final Map<UUID, Boolean> wasHoldingEmptyBucket = new ConcurrentHashMap<>();
    
    /**
     * Must be called repeatedly with a rising currentTick, since a fill is seen only as a change
     * between two calls. Before any state is touched, the enabled flags and the optional creative
     * and method_5687(2) checks must pass.
     */
    public void checkBucketFill(class_3222 player, class_3218 world, long currentTick) {
        ModConfig config = ModConfig.get();
        
        if (!config.enabled || !config.liquidEnabled) return;
        if (config.requireCreativeMode && !player.method_7337()) return;
        if (config.requireOperator && !player.method_5687(2)) return;
        
        UUID playerUuid = player.method_5667();
        
        // Check if player is holding a filled bucket
        boolean holdingWaterBucket = player.method_6047().method_7909() == class_1802.field_8705 ||
                                     player.method_6079().method_7909() == class_1802.field_8705;
        // Both hands are tested, unlike onBlockUse, which looks only at the hand it is given.
        boolean holdingLavaBucket = player.method_6047().method_7909() == class_1802.field_8187 ||
                                    player.method_6079().method_7909() == class_1802.field_8187;
        
        // Track if they were holding an empty bucket before
        boolean hadEmptyBucket = wasHoldingEmptyBucket.getOrDefault(playerUuid, false);
        boolean hasEmptyBucket = player.method_6047().method_7909() == class_1802.field_8550 ||
                                 player.method_6079().method_7909() == class_1802.field_8550;
        
        // Update the state for next tick
        wasHoldingEmptyBucket.put(playerUuid, hasEmptyBucket);
        
        // Without an empty bucket on the previous call, or with one still held, no bucket was just
        // filled, even if a filled bucket is held now.
        if (!hadEmptyBucket || hasEmptyBucket) return;
        
        // When both filled items are held, water wins. For example, after an empty bucket was held
        // last call, holding field_8705 in the main hand and field_8187 in the off hand now yields
        // field_15910.
        class_3609 detectedFluid = null;
        if (holdingWaterBucket) {
            detectedFluid = class_3612.field_15910;
        } else if (holdingLavaBucket) {
            detectedFluid = class_3612.field_15908;
        }
        
        // A change from empty bucket to some other item ends here. The edge flag was already
        // stored as false above, so the next call cannot fire for the same change.
        if (detectedFluid == null) return;
        
        // Check if there's a pending confirmation
        PendingLiquidConfirmation pending = pendingConfirmations.get(playerUuid);
        // An expired entry is not removed here; the call goes on to handleLiquidDetection, which
        // overwrites it with a fresh one.
        if (pending != null && !pending.isExpired(currentTick)) {
            // isMatchingFluid treats the still and flowing forms as one fluid, so a lava pending
            // is not confirmed by filling water.
            if (isMatchingFluid(detectedFluid, pending.getFluidType())) {
                pendingConfirmations.remove(playerUuid);
                // The stored fluid is passed on rather than detectedFluid. After the removal is
                // queued, no new detection runs for this fill.
                executeMassLiquidRemoval(player, world, pending.getFluidType(), config);
                return;
            }
        }
        
        // Reached with no pending, an expired one, or a live one for the other fluid. In that last
        // case handleLiquidDetection returns at once, so filling water while lava is pending does
        // nothing.
        handleLiquidDetection(player, world, detectedFluid, config, currentTick);
    }
    
    private void handleLiquidDetection(class_3222 player, class_3218 world,
                                        class_3611 detectedFluid, ModConfig config, long currentTick) {
        UUID playerUuid = player.method_5667();
        
        PendingLiquidConfirmation existing = pendingConfirmations.get(playerUuid);
        // A live confirmation, even for another fluid, blocks a new prompt until it expires.
        if (existing != null && !existing.isExpired(currentTick)) return;
        
        class_2338 playerPos = player.method_24515();
        // The scan is centred on the player's own position, not on where the bucket was filled.
        int matchCount = countMatchingLiquid(world, playerPos, detectedFluid, config);
        
        // A count of 0 or 1 ends here silently; a single block needs no mass removal.
        if (matchCount <= 1) return;
        
        // Over the cap, the player is only warned and nothing is stored. With a cap of 5000 and
        // 5001 blocks found, the message reads "Found 5,001 Water blocks, exceeds limit of 5,000."
        if (matchCount > config.maxLiquidBlocksPerOperation) {
            player.method_7353(
                class_2561.method_43470("\u26a0 WARNING: ").method_27695(class_124.field_1061, class_124.field_1067)
                    .method_10852(class_2561.method_43470("Found " + String.format("%,d", matchCount) + " ").method_27692(class_124.field_1061))
                    .method_10852(class_2561.method_43470(getFluidName(detectedFluid)).method_27692(class_124.field_1075))
                    .method_10852(class_2561.method_43470(" blocks, exceeds limit of " + 
                           String.format("%,d", config.maxLiquidBlocksPerOperation) + ".").method_27692(class_124.field_1061)),
                false
            );
            return;
        }
        
        // Expiry is measured in ticks from currentTick. matchCount is kept only so
        // getActiveTaskDescriptions can show it.
        PendingLiquidConfirmation newPending = new PendingLiquidConfirmation(
            playerUuid, detectedFluid, currentTick, 
            config.getLiquidConfirmationTimeoutTicks(), matchCount
        );
        pendingConfirmations.put(playerUuid, newPending);
        
        showConfirmationPrompt(player, detectedFluid, matchCount, config);
    }
    
    /**
     * Returns field_5812 only when a pending removal is confirmed; every other path, including
     * storing a new pending, returns field_5811. Only the item in the given hand is examined.
     */
    public class_1269 onBlockUse(class_3222 player, class_3218 world, class_1268 hand, class_3965 hitResult) {
        ModConfig config = ModConfig.get();
        if (!config.enabled || !config.liquidEnabled) return class_1269.field_5811;
        if (config.requireCreativeMode && !player.method_7337()) return class_1269.field_5811;
        if (config.requireOperator && !player.method_5687(2)) return class_1269.field_5811;
        
        boolean holdingWaterBucket = player.method_5998(hand).method_7909() == class_1802.field_8705;
        boolean holdingLavaBucket = player.method_5998(hand).method_7909() == class_1802.field_8187;
        boolean holdingEmptyBucket = player.method_5998(hand).method_7909() == class_1802.field_8550;
        
        UUID playerUuid = player.method_5667();
        // This tick is compared with the start tick stored by either entry point, so
        // checkBucketFill's currentTick must come from the same counter.
        long currentTick = world.method_8503().method_3780();
        
        // Drop an expired pending confirmation
        PendingLiquidConfirmation pending = pendingConfirmations.get(playerUuid);
        // Usually onServerTick has already removed expired entries silently. This message appears
        // only when the use comes before that sweep.
        if (pending != null && pending.isExpired(currentTick)) {
            pendingConfirmations.remove(playerUuid);
            player.method_7353(class_2561.method_43470("\u2716 Previous liquid removal request expired.").method_27692(class_124.field_1080), false);
            pending = null;
        }
        
        // Check for bucket confirmation
        if (pending != null) {
            // A confirmation needs either an empty bucket on a matching fluid block or a filled
            // bucket of the pending fluid in this hand.
            class_3611 pendingFluid = pending.getFluidType();
            boolean confirming = false;
            
            // Here an empty bucket confirms on any block of the pending fluid. The source test
            // applied to detection below is not used, so flowing blocks also confirm.
            if (holdingEmptyBucket) {
                class_2338 targetPos = hitResult.method_17777();
                class_3610 fluidState = world.method_8316(targetPos);
                // method_15769 is the emptiness test that the scan loops also skip on; a block
                // without fluid never confirms.
                if (!fluidState.method_15769()) {
                    class_3611 hitFluid = fluidState.method_15772();
                    if (isMatchingFluid(hitFluid, pendingFluid)) {
                        confirming = true;
                    }
                }
            }
            
            // The pending fluid is always field_15910 or field_15908, because detection stores
            // only those two, so identity comparison is enough here. A filled bucket confirms
            // wherever it is aimed.
            if (holdingWaterBucket && pendingFluid == class_3612.field_15910) {
                confirming = true;
            } else if (holdingLavaBucket && pendingFluid == class_3612.field_15908) {
                confirming = true;
            }
            
            // The pending entry is removed before the removal is queued, so a second use in the
            // same tick starts a fresh detection instead of confirming twice.
            if (confirming) {
                pendingConfirmations.remove(playerUuid);
                executeMassLiquidRemoval(player, world, pendingFluid, config);
                return class_1269.field_5812;
            }
        }
        
        // Check for empty bucket to detect liquid
        if (holdingEmptyBucket) {
            // Detection uses the aimed-at block, but the count below is centred on the player.
            class_2338 targetPos = hitResult.method_17777();
            class_3610 fluidState = world.method_8316(targetPos);
            
            // Detection requires method_15771, the same test the scans apply in source-only mode,
            // so clicking a flowing block never starts a prompt.
            if (!fluidState.method_15769() && fluidState.method_15771()) {
                class_3611 fluid = fluidState.method_15772();
                
                // Only handle water and lava
                if (fluid == class_3612.field_15910 || fluid == class_3612.field_15908) {
                    // Fluids other than water and lava fall through to the final field_5811
                    // without a message.
                    int matchCount = countMatchingLiquid(world, player.method_24515(), fluid, config);
                    
                    if (matchCount <= 1) return class_1269.field_5811;
                    
                    // Same cap rule as handleLiquidDetection, but this message leaves out the
                    // limit value.
                    if (matchCount > config.maxLiquidBlocksPerOperation) {
                        player.method_7353(
                            class_2561.method_43470("\u26a0 WARNING: ").method_27695(class_124.field_1061, class_124.field_1067)
                                .method_10852(class_2561.method_43470("Found " + String.format("%,d", matchCount) + " ").method_27692(class_124.field_1061))
                                .method_10852(class_2561.method_43470(getFluidName(fluid)).method_27692(class_124.field_1075))
                                .method_10852(class_2561.method_43470(" blocks, exceeds limit.").method_27692(class_124.field_1061)),
                            false
                        );
                        return class_1269.field_5811;
                    }
                    
                    // If already pending, don't spam
                    if (pending != null) {
                        // Here pending is a live entry that matched neither confirm path, for
                        // example lava pending while an empty bucket targets water. It is kept,
                        // and no second prompt is shown.
                        return class_1269.field_5811;
                    }
                    
                    PendingLiquidConfirmation newPending = new PendingLiquidConfirmation(
                        playerUuid, fluid, currentTick,
                        config.getLiquidConfirmationTimeoutTicks(), matchCount
                    );
                    pendingConfirmations.put(playerUuid, newPending);
                    
                    showConfirmationPrompt(player, fluid, matchCount, config);
                    return class_1269.field_5811;
                }
            }
        }
        
        return class_1269.field_5811;
    }
    
    /**
     * Prints seven chat lines framed by two rules. Water forms are coloured field_1075 and
     * anything else field_1065. The stated time comes from liquidConfirmationTimeoutSeconds with
     * one decimal (10 shows as "10.0 seconds"), while expiry uses
     * getLiquidConfirmationTimeoutTicks, so the two config values must agree.
     */
    private void showConfirmationPrompt(class_3222 player, class_3611 fluid, int matchCount, ModConfig config) {
        String fluidName = getFluidName(fluid);
        class_124 fluidColor = (fluid == class_3612.field_15910 || fluid == class_3612.field_15909) ? 
                                class_124.field_1075 : class_124.field_1065;
        
        player.method_7353(
            class_2561.method_43470("")
                .method_10852(class_2561.method_43470("━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━").method_27692(fluidColor)),
            false
        );
        
        player.method_7353(
            class_2561.method_43470("🌊 MASS LIQUID REMOVER 🌊").method_27695(fluidColor, class_124.field_1067),
            false
        );
        
        player.method_7353(
            class_2561.method_43470("Liquid: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(fluidName).method_27695(fluidColor, class_124.field_1067)),
            false
        );
        
        // The word "source" or "liquid" depends on liquidRemoveSourceOnly, the same flag that
        // decided what was counted.
        player.method_7353(
            class_2561.method_43470("Found: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(String.format("%,d", matchCount)).method_27695(class_124.field_1061, class_124.field_1067))
                .method_10852(class_2561.method_43470(config.liquidRemoveSourceOnly ? " source blocks within " : " liquid blocks within ").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(config.liquidRadius + " block radius").method_27692(class_124.field_1075)),
            false
        );
        
        player.method_7353(
            class_2561.method_43470("Mode: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(config.liquidRemoveSourceOnly ? "Sources only (flowing drains naturally)" : "All liquid blocks (sources + flowing)").method_27692(class_124.field_1054)),
            false
        );
        
        player.method_7353(
            class_2561.method_43470("")
                .method_10852(class_2561.method_43470("► Use bucket on ").method_27692(class_124.field_1060))
                .method_10852(class_2561.method_43470(fluidName).method_27695(fluidColor, class_124.field_1067))
                .method_10852(class_2561.method_43470(" again within ").method_27692(class_124.field_1060))
                .method_10852(class_2561.method_43470(String.format("%.1f seconds", config.liquidConfirmationTimeoutSeconds)).method_27695(class_124.field_1075, class_124.field_1067))
                .method_10852(class_2561.method_43470(" to confirm!").method_27692(class_124.field_1060)),
            false
        );
        
        player.method_7353(
            class_2561.method_43470("  OR place the filled bucket back to confirm!").method_27695(class_124.field_1060, class_124.field_1056),
            false
        );
        
        player.method_7353(
            class_2561.method_43470("")
                .method_10852(class_2561.method_43470("━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━").method_27692(fluidColor)),
            false
        );
    }
    
    /**
     * The area is scanned again at confirmation time, so the number removed can differ from the
     * prompt's count if fluid flowed or drained in between. The blocks are not changed here; the
     * task is only queued for onServerTick.
     */
    private void executeMassLiquidRemoval(class_3222 player, class_3218 world,
                                           class_3611 targetFluid, ModConfig config) {
        String fluidName = getFluidName(targetFluid);
        
        player.method_7353(
            class_2561.method_43470("🌊 Confirmed! Removing all ").method_27692(class_124.field_1060)
                .method_10852(class_2561.method_43470(fluidName).method_27695(class_124.field_1075, class_124.field_1067))
                .method_10852(class_2561.method_43470("...").method_27692(class_124.field_1060)),
            false
        );
        
        List<class_2338> matchingPositions = findMatchingLiquid(world, player.method_24515(), targetFluid, config);
        
        // An empty rescan queues nothing, so no history entry is ever made for it.
        if (matchingPositions.isEmpty()) {
            player.method_7353(
                class_2561.method_43470("No matching liquid found. It may have already drained.").method_27692(class_124.field_1054),
                false
            );
            return;
        }
        
        // Positions come from the top layer down, so the cap keeps the highest blocks. With a cap
        // of 1,000 and 1,500 found, the first 1,000 by descending Y are kept.
        if (matchingPositions.size() > config.maxLiquidBlocksPerOperation) {
            matchingPositions = matchingPositions.subList(0, config.maxLiquidBlocksPerOperation);
            player.method_7353(
                class_2561.method_43470("\u26a0 Capped to " + String.format("%,d", config.maxLiquidBlocksPerOperation) + 
                           " blocks (safety limit).").method_27692(class_124.field_1054),
                false
            );
        }
        
        player.method_7353(
            class_2561.method_43470("Removing " + String.format("%,d", matchingPositions.size()) + " liquid blocks...")
                .method_27692(class_124.field_1080),
            false
        );
        
        // liquidBlocksPerTick sets how much of the list each onServerTick call may handle.
        MassLiquidTask task = new MassLiquidTask(
            player, world, targetFluid, fluidName, matchingPositions, config.liquidBlocksPerTick
        );
        
        // Tasks are added only under the list's lock, because onServerTick iterates the same list.
        synchronized (activeTasks) {
            activeTasks.add(task);
        }
    }
    
    /**
     * Scans a box reaching liquidRadius blocks from center on every axis, with Y clamped to the
     * world's range. Radius 2 checks 5 by 5 by 5, or 125 positions, unless clamped. Its filter
     * must stay the same as findMatchingLiquid's so the prompt's count matches what is collected.
     */
    private int countMatchingLiquid(class_3218 world, class_2338 center, class_3611 targetFluid, ModConfig config) {
        int count = 0;
        int radius = config.liquidRadius;
        
        // One mutable position is reused for every probe instead of building a new one for each
        // block.
        class_2338.class_2339 mutable = new class_2338.class_2339();
        
        int minX = center.method_10263() - radius;
        int maxX = center.method_10263() + radius;
        int minY = Math.max(world.method_31607(), center.method_10264() - radius);
        // method_31600 is used as an exclusive top here, hence the minus one.
        int maxY = Math.min(world.method_31600() - 1, center.method_10264() + radius);
        int minZ = center.method_10260() - radius;
        int maxZ = center.method_10260() + radius;
        
        // Order does not matter for a count, so the loops run X, Z, then Y, unlike the top-down
        // collection.
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = minY; y <= maxY; y++) {
                    mutable.method_10103(x, y, z);
                    class_3610 fluidState = world.method_8316(mutable);
                    
                    if (fluidState.method_15769()) continue;
                    
                    class_3611 fluid = fluidState.method_15772();
                    
                    // In source-only mode, flowing blocks of the target fluid are not counted.
                    if (config.liquidRemoveSourceOnly) {
                        if (fluidState.method_15771() && isMatchingFluid(fluid, targetFluid)) {
                            count++;
                        }
                    } else {
                        if (isMatchingFluid(fluid, targetFluid)) {
                            count++;
                        }
                    }
                }
            }
        }
        
        return count;
    }
    
    private List<class_2338> findMatchingLiquid(class_3218 world, class_2338 center, 
                                               class_3611 targetFluid, ModConfig config) {
        // Positions are collected one whole Y layer at a time, from the top down, which sets both
        // the order of removal and which blocks survive the cap in executeMassLiquidRemoval.
        List<class_2338> positions = new ArrayList<>();
        int radius = config.liquidRadius;
        
        class_2338.class_2339 mutable = new class_2338.class_2339();
        
        int minX = center.method_10263() - radius;
        int maxX = center.method_10263() + radius;
        int minY = Math.max(world.method_31607(), center.method_10264() - radius);
        int maxY = Math.min(world.method_31600() - 1, center.method_10264() + radius);
        int minZ = center.method_10260() - radius;
        int maxZ = center.method_10260() + radius;
        
        // Collect from top to bottom
        for (int y = maxY; y >= minY; y--) {
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    mutable.method_10103(x, y, z);
                    class_3610 fluidState = world.method_8316(mutable);
                    
                    if (fluidState.method_15769()) continue;
                    
                    class_3611 fluid = fluidState.method_15772();
                    
                    // Same filter as countMatchingLiquid.
                    if (config.liquidRemoveSourceOnly) {
                        if (fluidState.method_15771() && isMatchingFluid(fluid, targetFluid)) {
                            positions.add(mutable.method_10062());
                        }
                    } else {
                        if (isMatchingFluid(fluid, targetFluid)) {
                            positions.add(mutable.method_10062());
                        }
                    }
                }
            }
        }
        
        return positions;
    }
    
    /**
     * Water's two forms match each other, and so do lava's two forms. For example, target
     * field_15909 with fluid field_15910 gives true. Any other fluid must match by identity.
     */
    private boolean isMatchingFluid(class_3611 fluid, class_3611 target) {
        // Water and flowing water are the same
        if (target == class_3612.field_15910 || target == class_3612.field_15909) {
            return fluid == class_3612.field_15910 || fluid == class_3612.field_15909;
        }
        // Lava and flowing lava are the same
        if (target == class_3612.field_15908 || target == class_3612.field_15907) {
            return fluid == class_3612.field_15908 || fluid == class_3612.field_15907;
        }
        return fluid == target;
    }
    
    /**
     * Fallback names use only the path of the fluid's registry id, with underscores turned into
     * spaces, so a path "a_b" gives "a b"; the namespace is dropped.
     */
    private String getFluidName(class_3611 fluid) {
        if (fluid == class_3612.field_15910 || fluid == class_3612.field_15909) {
            return "Water";
        }
        if (fluid == class_3612.field_15908 || fluid == class_3612.field_15907) {
            return "Lava";
        }
        
        class_2960 id = class_7923.field_41173.method_10221(fluid);
        return id.method_12832().replace("_", " ");
    }
    
    // ==================== Undo System ====================
    
    public void undoLastRemoval(class_3222 player, int index) {
        // index counts from 0 over the undoable tasks only, not over the whole history list.
        UUID playerUuid = player.method_5667();
        List<MassLiquidTask> history = undoHistory.get(playerUuid);
        
        if (history == null || history.isEmpty()) {
            player.method_7353(
                class_2561.method_43470("\u2716 No liquid operations to undo!")
                    .method_27692(class_124.field_1061),
                false
            );
            return;
        }
        
        // undoable keeps history's order, newest first, so index 0 is the most recent completed
        // or cancelled task that is neither undone nor being undone.
        List<MassLiquidTask> undoable = new ArrayList<>();
        for (MassLiquidTask task : history) {
            // A task qualifies while it is finished or cancelled, not yet undone, and not being
            // ticked for an undo; showUndoHistory numbers exactly this set in the same order.
            if ((task.isCompleted() || task.isCancelled()) && !task.isUndone() && !task.needsTicking()) {
                undoable.add(task);
            }
        }
        
        if (undoable.isEmpty()) {
            player.method_7353(
                class_2561.method_43470("\u2716 No liquid operations available to undo! All have been undone already.")
                    .method_27692(class_124.field_1061),
                false
            );
            return;
        }
        
        // On a bad index, nothing changes and the player is told the count of undoable operations.
        if (index < 0 || index >= undoable.size()) {
            player.method_7353(
                class_2561.method_43470("\u2716 Invalid undo index! You have " + undoable.size() + 
                           " undoable operation(s). Use 1-" + undoable.size())
                    .method_27692(class_124.field_1061),
                false
            );
            return;
        }
        
        MassLiquidTask task = undoable.get(index);
        
        // Only when startUndo reports true does the task go back into activeTasks, where
        // onServerTick ticks it until it no longer needs ticking.
        if (task.startUndo()) {
            synchronized (activeTasks) {
                activeTasks.add(task);
            }
        }
    }
    
    /**
     * Lists every history entry, newest first. Status checks run in a fixed order: undone, then
     * still ticking, then finished or cancelled, then in progress. The "#n" tag counts only
     * undoable entries, matching the list order in undoLastRemoval. For example, a history of
     * [undone, completed, cancelled] shows UNDONE, UNDOABLE (#1), UNDOABLE (#2).
     */
    public void showUndoHistory(class_3222 player) {
        UUID playerUuid = player.method_5667();
        List<MassLiquidTask> history = undoHistory.get(playerUuid);
        
        if (history == null || history.isEmpty()) {
            player.method_7353(
                class_2561.method_43470("No liquid removal history available.").method_27692(class_124.field_1080),
                false
            );
            return;
        }
        
        player.method_7353(
            class_2561.method_43470("━━━ Liquid Removal History ━━━").method_27692(class_124.field_1075),
            false
        );
        
        int undoableIndex = 0;
        for (int i = 0; i < history.size(); i++) {
            MassLiquidTask task = history.get(i);
            String fluidName = task.getFluidName();
            int count = task.getTotalRemoved();
            String status;
            class_124 color;
            
            if (task.isUndone()) {
                status = "UNDONE";
                color = class_124.field_1060;
            } else if (task.needsTicking()) {
                status = "UNDOING...";
                color = class_124.field_1065;
            } else if (task.isCompleted() || task.isCancelled()) {
                undoableIndex++;
                status = "UNDOABLE (#" + undoableIndex + ")";
                color = class_124.field_1075;
            } else {
                status = "IN PROGRESS";
                color = class_124.field_1054;
            }
            
            player.method_7353(
                class_2561.method_43470("  " + (i + 1) + ". ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(fluidName).method_27692(class_124.field_1075))
                    .method_10852(class_2561.method_43470(" x" + String.format("%,d", count)).method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470(" [" + status + "]").method_27692(color)),
                false
            );
        }
        
        player.method_7353(
            class_2561.method_43470("Use ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470("/massliquid undo [number]").method_27692(class_124.field_1075))
                .method_10852(class_2561.method_43470(" to undo a specific operation.").method_27692(class_124.field_1080)),
            false
        );
    }
    
    /**
     * Entries still ticking or unfinished are kept, so an undo in flight keeps its history entry.
     */
    public void clearUndoHistory(class_3222 player) {
        UUID playerUuid = player.method_5667();
        List<MassLiquidTask> history = undoHistory.get(playerUuid);
        
        if (history == null || history.isEmpty()) {
            player.method_7353(
                class_2561.method_43470("No liquid history to clear.").method_27692(class_124.field_1080),
                false
            );
            return;
        }
        
        // A task is treated as active when it is being undone, or when it is neither completed nor
        // cancelled. The removeIf below is the exact negation of this test, and the two must stay
        // in step.
        boolean hasActiveTask = false;
        // The loop does not stop at the first active task, but stopping would not change the
        // result.
        for (MassLiquidTask task : history) {
            if (!task.needsTicking() && (task.isCompleted() || task.isCancelled())) {
                continue;
            }
            hasActiveTask = true;
        }
        
        if (hasActiveTask) {
            player.method_7353(
                class_2561.method_43470("\u26a0 Some tasks are still in progress. Only completed entries were cleared.")
                    .method_27692(class_124.field_1054),
                false
            );
            history.removeIf(task -> 
                (task.isCompleted() || task.isCancelled()) && !task.needsTicking()
            );
        } else {
            // With no active entries, clearing the whole list gives the same result as the
            // removeIf.
            history.clear();
        }
        
        player.method_7353(
            class_2561.method_43470("\u2714 Liquid removal history cleared.").method_27692(class_124.field_1060),
            false
        );
    }
    
    // ==================== Tick Update ====================
    
    public void onServerTick(long currentTick) {
        // Expired confirmations are dropped here without any message to the player.
        pendingConfirmations.entrySet().removeIf(entry -> entry.getValue().isExpired(currentTick));
        
        synchronized (activeTasks) {
            Iterator<MassLiquidTask> iterator = activeTasks.iterator();
            while (iterator.hasNext()) {
                MassLiquidTask task = iterator.next();
                // tick() returns whether the task reports itself done on this call.
                boolean done = task.tick();
                
                if (done) {
                    // Only finished or cancelled removals that changed at least one block enter the
                    // history, newest at index 0.
                    if ((task.isCompleted() || task.isCancelled()) && !task.isUndoInProgress() && task.getTotalRemoved() > 0) {
                        UUID playerUuid = task.getPlayer().method_5667();
                        // The history list is created on the first qualifying task for a player.
                        undoHistory.computeIfAbsent(playerUuid, k -> new ArrayList<>());
                        List<MassLiquidTask> history = undoHistory.get(playerUuid);
                        history.add(0, task);
                        // Trimming from the end drops the oldest tasks; one cut off here can no
                        // longer be undone.
                        while (history.size() > MAX_UNDO_HISTORY) {
                            history.remove(history.size() - 1);
                        }
                    }
                    
                    // A task that reports done but still needs ticking stays queued and is ticked
                    // again on the next call.
                    if (!task.needsTicking()) {
                        iterator.remove();
                    }
                }
            }
        }
    }
    
    // ==================== Utility ====================
    
    public int cancelAllTasks(class_3222 player) {
        // The count includes one for a pending confirmation, even an expired one not yet swept,
        // plus one for each of the player's active tasks. A pending entry and two running tasks
        // return 3.
        UUID playerUuid = player.method_5667();
        int cancelled = 0;
        
        if (pendingConfirmations.remove(playerUuid) != null) {
            cancelled++;
        }
        
        synchronized (activeTasks) {
            for (MassLiquidTask task : activeTasks) {
                // Cancelled tasks stay in activeTasks until a later tick reports them done;
                // onServerTick then decides whether they enter the history.
                if (task.getPlayer().method_5667().equals(playerUuid) && task.isActive()) {
                    task.cancel();
                    cancelled++;
                }
            }
        }
        
        return cancelled;
    }
    
    /**
     * A pending entry is listed even if it has expired but has not yet been swept by onServerTick.
     */
    public List<String> getActiveTaskDescriptions(class_3222 player) {
        UUID playerUuid = player.method_5667();
        List<String> descriptions = new ArrayList<>();
        
        PendingLiquidConfirmation pending = pendingConfirmations.get(playerUuid);
        if (pending != null) {
            descriptions.add("Pending: " + getFluidName(pending.getFluidType()) + 
                           " (" + pending.getMatchCount() + " blocks)");
        }
        
        synchronized (activeTasks) {
            for (MassLiquidTask task : activeTasks) {
                // Only tasks that report isActive are listed, so tasks of this player that are no
                // longer active are left out.
                if (task.getPlayer().method_5667().equals(playerUuid) && task.isActive()) {
                    descriptions.add("🌊 " + task.getDescription());
                }
            }
        }
        
        return descriptions;
    }
}
