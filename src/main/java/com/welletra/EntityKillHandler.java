/*
 * Runs a two-kill confirmation flow for removing many entities at once. The first qualifying kill
 * by a player counts nearby entities of the same type and stores a pending confirmation. A second
 * kill of that type before the timeout re-runs the search and queues a MassKillTask. onServerTick
 * drops expired confirmations, advances every queued task and files finished tasks that killed
 * something into a per-player, newest-first history of at most ten entries. Undo commands pick
 * from that history and requeue the same task object. pendingConfirmations and undoHistory are
 * concurrent maps, while activeTasks is guarded by synchronizing on the list itself.
 */
package com.welletra;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1321;
import net.minecraft.class_1429;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Handles entity kill tracking and mass kill operations.
 */
public class EntityKillHandler {
    
    // Pending confirmations per player
    private final Map<UUID, PendingEntityConfirmation> pendingConfirmations = new ConcurrentHashMap<>();
    
    // Active mass kill tasks
    private final List<MassKillTask> activeTasks = new ArrayList<>();
    
    // Undo history per player (stores recent completed or cancelled tasks)
    private final Map<UUID, List<MassKillTask>> undoHistory = new ConcurrentHashMap<>();
    /**
     * Per-player history cap; onServerTick trims from the end after each insertion, so an eleventh
     * finished task pushes out the oldest one.
     */
    private static final int MAX_UNDO_HISTORY = 10;
    
    /**
     * Called when a player kills an entity.
     */
    public void onEntityKilled(class_3222 player, class_3218 level, class_1297 killedEntity) {
        // Config is read once per kill, so the second kill's search and caps use whatever settings
        // are current then, while the expiry tick count was fixed when the request was stored.
        ModConfig config = ModConfig.get();
        
        // Check mod is enabled and entity-kill feature is enabled
        if (!config.enabled || !config.entityKillEnabled) {
            return;
        }
        
        // Check creative mode requirement
        if (config.requireCreativeMode && !player.method_7337()) {
            return;
        }
        
        // Check operator requirement (permission level 2)
        if (config.requireOperator && !player.method_5687(2)) {
            return;
        }
        
        // Get entity type
        class_1299<?> entityType = killedEntity.method_5864();
        // The registry id in string form is what the blacklist is compared against and what the
        // confirmation message shows in brackets, so blacklist entries must be written in that
        // same form.
        class_2960 entityId = class_7923.field_41177.method_10221(entityType);
        String entityIdStr = entityId.toString();
        
        // Check blacklist
        if (config.blacklistedEntities.contains(entityIdStr)) {
            return;
        }
        
        // Check player entities
        if (killedEntity instanceof class_1657 && !config.entityKillPlayers) {
            // This checks only the killed entity itself; findMatchingEntities repeats the same
            // rule for every candidate in the search box.
            return;
        }
        
        UUID playerUuid = player.method_5667();
        // Confirmation expiry is measured in server ticks, the same counter onServerTick receives.
        long currentTick = level.method_8503().method_3780();
        
        // Check for expired confirmation
        PendingEntityConfirmation pending = pendingConfirmations.get(playerUuid);
        // Expiry is rechecked here so an expired request still in the map is never taken as a
        // confirmation; this path tells the player, while the sweep in onServerTick removes
        // entries silently.
        if (pending != null && pending.isExpired(currentTick)) {
            pendingConfirmations.remove(playerUuid);
            player.method_7353(class_2561.method_43470("✖ Previous mass kill request expired.")
                    .method_27692(class_124.field_1080), false);
            pending = null;
        }
        
        // Check if this is a confirmation of pending operation
        if (pending != null && pending.getEntityType() == entityType) {
            // Player killed same entity type - execute mass kill!
            pendingConfirmations.remove(playerUuid);
            // Types are compared by identity, so killing any entity of the pending type confirms,
            // not only one of the counted ones; executeMassKill searches again rather than reusing
            // the stored count.
            executeMassKill(player, level, entityType, config);
            return;
        } else if (pending != null && pending.getEntityType() != entityType) {
            // Different entity type - cancel previous and start new
            pendingConfirmations.remove(playerUuid);
            // No return follows, so after cancelling, this kill goes on to start a fresh request
            // for the new type.
            player.method_7353(class_2561.method_43470("✖ Previous mass kill request cancelled (different entity type).")
                    .method_27692(class_124.field_1080), false);
        }
        
        // Find matching entities
        List<class_1297> matchingEntities = findMatchingEntities(level, player, entityType, config);
        // The count is stored in the pending request only for display; the real kill list is
        // rebuilt on confirmation.
        int matchCount = matchingEntities.size();
        
        // With zero matches nothing is stored, so the next kill of this type starts over instead
        // of confirming.
        if (matchCount <= 0) {
            // No matches - just return, no message
            return;
        }
        
        // Over the limit, the request is refused outright rather than capped; e.g. with a limit of
        // 500 and 600 found, only the warning is sent and no confirmation is stored.
        if (matchCount > config.maxEntitiesPerOperation) {
            // Too many entities - warn player
            player.method_7353(
                class_2561.method_43470("⚠ WARNING: ")
                    .method_27695(class_124.field_1061, class_124.field_1067)
                    .method_10852(class_2561.method_43470("Found " + matchCount + " ").method_27692(class_124.field_1061))
                    .method_10852(class_2561.method_43470(entityType.method_5897().getString()).method_27692(class_124.field_1054))
                    .method_10852(class_2561.method_43470(" entities, exceeds safety limit of " + config.maxEntitiesPerOperation + ".")
                            .method_27692(class_124.field_1061)),
                false
            );
            return;
        }
        
        // Create new pending confirmation
        PendingEntityConfirmation newPending = new PendingEntityConfirmation(
            playerUuid, entityType, currentTick, config.getEntityConfirmationTimeoutTicks(), matchCount
        );
        // put replaces any earlier entry for this player; a request for a different type was
        // already removed above.
        pendingConfirmations.put(playerUuid, newPending);
        
        // Send confirmation message
        String entityName = entityType.method_5897().getString();
        
        player.method_7353(
            class_2561.method_43470("")
                .method_10852(class_2561.method_43470("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501")
                    .method_27692(class_124.field_1061)),
            false
        );
        player.method_7353(
            class_2561.method_43470("☠ MASS ENTITY KILLER ☠")
                .method_27695(class_124.field_1061, class_124.field_1067),
            false
        );
        player.method_7353(
            class_2561.method_43470("Entity: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(entityName).method_27695(class_124.field_1054, class_124.field_1067))
                .method_10852(class_2561.method_43470(" (" + entityIdStr + ")").method_27692(class_124.field_1063)),
            false
        );
        player.method_7353(
            class_2561.method_43470("Found: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(String.format("%,d", matchCount)).method_27695(class_124.field_1061, class_124.field_1067))
                .method_10852(class_2561.method_43470(" entities within ").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(config.entityRadius + " block radius").method_27692(class_124.field_1075)),
            false
        );
        
        // Show filters info
        StringBuilder filters = new StringBuilder();
        // Each disabled kill flag names a protected category, each followed by ", ".
        if (!config.entityKillNamed) filters.append("Named, ");
        if (!config.entityKillTamed) filters.append("Tamed, ");
        if (!config.entityKillBabies) filters.append("Babies, ");
        if (!config.entityKillVillagers) filters.append("Villagers, ");
        if (!config.entityKillPlayers) filters.append("Players, ");
        
        // Trims the final ", ": with Named and Tamed protected, "Named, Tamed, " becomes "Named,
        // Tamed"; with no flags disabled it shows "None".
        String filterStr = filters.length() > 0 ? filters.substring(0, filters.length() - 2) : "None";
        player.method_7353(
            class_2561.method_43470("Protected: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(filterStr).method_27692(class_124.field_1060)),
            false
        );
        // The seconds shown come straight from config, while the stored request expires by
        // getEntityConfirmationTimeoutTicks, so the two come from different config accessors.
        player.method_7353(
            class_2561.method_43470("")
                .method_10852(class_2561.method_43470("► Kill another ").method_27692(class_124.field_1061))
                .method_10852(class_2561.method_43470(entityName).method_27695(class_124.field_1054, class_124.field_1067))
                .method_10852(class_2561.method_43470(" within ").method_27692(class_124.field_1061))
                .method_10852(class_2561.method_43470(String.format("%.1f seconds", config.entityConfirmationTimeoutSeconds))
                    .method_27695(class_124.field_1075, class_124.field_1067))
                .method_10852(class_2561.method_43470(" to confirm!").method_27692(class_124.field_1061)),
            false
        );
        player.method_7353(
            class_2561.method_43470("Drop loot: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(config.entityDropLoot ? "YES" : "NO")
                    .method_27692(config.entityDropLoot ? class_124.field_1060 : class_124.field_1061))
                .method_10852(class_2561.method_43470(" | Drop XP: ").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(config.entityDropXp ? "YES" : "NO")
                    .method_27692(config.entityDropXp ? class_124.field_1060 : class_124.field_1061)),
            false
        );
        player.method_7353(
            class_2561.method_43470("")
                .method_10852(class_2561.method_43470("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501")
                    .method_27692(class_124.field_1061)),
            false
        );
    }
    
    /**
     * Execute the mass kill operation.
     */
    private void executeMassKill(class_3222 player, class_3218 level, class_1299<?> targetType, ModConfig config) {
        // Runs only after a confirming kill. It searches again around the player's current
        // position, caps the list and queues a task; the kills themselves happen over later ticks
        // in onServerTick, with config.entitiesPerTick handed to the task.
        String entityName = targetType.method_5897().getString();
        
        player.method_7353(
            class_2561.method_43470("🗡 Confirmed! Starting mass kill of ").method_27692(class_124.field_1061)
                .method_10852(class_2561.method_43470(entityName).method_27695(class_124.field_1054, class_124.field_1067))
                .method_10852(class_2561.method_43470("...").method_27692(class_124.field_1061)),
            false
        );
        
        // Find matching entities and create task
        List<class_1297> matchingEntities = findMatchingEntities(level, player, targetType, config);
        
        // The list can now be empty if the counted entities died or left the box between the two
        // kills.
        if (matchingEntities.isEmpty()) {
            player.method_7353(
                class_2561.method_43470("No matching entities found.").method_27692(class_124.field_1054),
                false
            );
            return;
        }
        
        // Apply max limit
        if (matchingEntities.size() > config.maxEntitiesPerOperation) {
            // Keeps the first N in the order the level query returned them, so which entities
            // survive the cap depends on that order; this only triggers when the count grew past
            // the limit after the first kill.
            matchingEntities = matchingEntities.subList(0, config.maxEntitiesPerOperation);
            player.method_7353(
                class_2561.method_43470("⚠ Capped to " + config.maxEntitiesPerOperation + " entities.")
                    .method_27692(class_124.field_1054),
                false
            );
        }
        
        player.method_7353(
            class_2561.method_43470("Killing " + String.format("%,d", matchingEntities.size()) + " entities...")
                .method_27692(class_124.field_1080),
            false
        );
        
        MassKillTask task = new MassKillTask(player, level, targetType, matchingEntities,
                config.entityDropLoot, config.entityDropXp, config.entitiesPerTick);
        
        // Added under the list's lock because onServerTick iterates this list, and an ArrayList
        // changed during iteration fails fast.
        synchronized (activeTasks) {
            activeTasks.add(task);
        }
    }
    
    /**
     * Find all entities of the target type within radius that match filters.
     */
    private List<class_1297> findMatchingEntities(class_3218 level, class_3222 player, 
                                               class_1299<?> targetType, ModConfig config) {
        // The search area is a cube of side 2 × radius centred on the player, not a sphere; with
        // radius 32 it spans x−32 to x+32 on each axis, so its corners lie about 55 blocks away
        // (32 × √3 ≈ 55.4).
        double radius = config.entityRadius;
        class_238 searchBox = new class_238(
            player.method_23317() - radius, player.method_23318() - radius, player.method_23321() - radius,
            player.method_23317() + radius, player.method_23318() + radius, player.method_23321() + radius
        );
        
        // Every entity in the box runs through these checks; the type test comes first so most
        // entities are rejected at once, and the tamed and baby tests only apply to entities of
        // those classes, so other entities of the target type pass them.
        Predicate<class_1297> filter = entity -> {
            // Must match entity type
            if (entity.method_5864() != targetType) {
                return false;
            }
            
            // Don't kill the player who started it
            if (entity == player) {
                return false;
            }
            
            // Skip already removed entities
            if (entity.method_31481()) {
                return false;
            }
            
            // Check player entities
            if (entity instanceof class_1657 && !config.entityKillPlayers) {
                return false;
            }
            
            // Check named entities
            if (entity.method_16914() && !config.entityKillNamed) {
                return false;
            }
            
            // Check tamed entities (tameable mobs)
            if (entity instanceof class_1321 tameable) {
                if (tameable.method_6181() && !config.entityKillTamed) {
                    return false;
                }
            }
            
            // Check baby animals
            if (entity instanceof class_1429 animal) {
                if (animal.method_6109() && !config.entityKillBabies) {
                    return false;
                }
            }
            
            // Check villagers
            if (entity instanceof class_1646 && !config.entityKillVillagers) {
                return false;
            }
            
            return true;
        };
        
        // Returns every entity in the box that passes the filter, with no limit here; callers
        // apply maxEntitiesPerOperation.
        return level.method_8390(class_1297.class, searchBox, filter);
    }
    
    /**
     * Undo the undoable task at the given index for a player.
     */
    public void undoLastKill(class_3222 player, int index) {
        // index is zero-based into the undoable subset, not into the full history; showUndoHistory
        // labels the same subset from #1, so its #1 matches index 0 here.
        UUID playerUuid = player.method_5667();
        // History is stored newest first, so undoable index 0 is the most recent completed or
        // cancelled task still available to undo.
        List<MassKillTask> history = undoHistory.get(playerUuid);
        
        if (history == null || history.isEmpty()) {
            player.method_7353(
                class_2561.method_43470("✖ No kill operations to undo!")
                    .method_27692(class_124.field_1061),
                false
            );
            return;
        }
        
        // Build list of undoable tasks (completed or cancelled, not undone)
        List<MassKillTask> undoable = new ArrayList<>();
        for (MassKillTask t : history) {
            // needsTicking excludes tasks whose undo is still running; this is the same set, in
            // the same order, that showUndoHistory numbers as UNDOABLE.
            if ((t.isCompleted() || t.isCancelled()) && !t.isUndone() && !t.needsTicking()) {
                undoable.add(t);
            }
        }
        
        if (undoable.isEmpty()) {
            player.method_7353(
                class_2561.method_43470("✖ No kill operations available to undo!")
                    .method_27692(class_124.field_1061),
                false
            );
            return;
        }
        
        // With three undoable tasks, indices 0 to 2 are accepted and anything else gets this
        // message.
        if (index < 0 || index >= undoable.size()) {
            player.method_7353(
                class_2561.method_43470("✖ Invalid index! You have " + undoable.size() + " undoable.")
                    .method_27692(class_124.field_1061),
                false
            );
            return;
        }
        
        MassKillTask task = undoable.get(index);
        
        // Start the undo process
        if (task.startUndo()) {
            // Add to active tasks so it gets ticked
            synchronized (activeTasks) {
                // An undo reuses the finished task object, so the same task goes back into the
                // tick list.
                activeTasks.add(task);
            }
        }
    }
    
    /**
     * Show undo history to a player.
     */
    public void showUndoHistory(class_3222 player) {
        UUID playerUuid = player.method_5667();
        List<MassKillTask> history = undoHistory.get(playerUuid);
        
        if (history == null || history.isEmpty()) {
            player.method_7353(
                class_2561.method_43470("No entity kill history.")
                    .method_27692(class_124.field_1080),
                false
            );
            return;
        }
        
        player.method_7353(
            class_2561.method_43470("━━━ Entity Kill History ━━━")
                .method_27692(class_124.field_1061),
            false
        );
        
        // Only undoable rows get a # number, so the numbering skips undone and undoing rows;
        // history [undone, completed, completed] shows rows 1–3 with #1 on row 2 and #2 on row 3.
        int undoableIndex = 0;
        
        for (int i = 0; i < history.size(); i++) {
            MassKillTask task = history.get(i);
            String entityName = task.getTargetType().method_5897().getString();
            int count = task.getTotalKilled();
            
            String status;
            class_124 statusColor;
            
            // Checks run in order: undone, then undoing, then completed or cancelled. A task
            // already undone or being undone is therefore not offered as undoable.
            if (task.isUndone()) {
                status = "UNDONE";
                statusColor = class_124.field_1060;
            } else if (task.needsTicking()) {
                status = "UNDOING...";
                statusColor = class_124.field_1065;
            } else if (task.isCompleted() || task.isCancelled()) {
                undoableIndex++;
                status = "UNDOABLE (#" + undoableIndex + ")";
                statusColor = class_124.field_1075;
            } else {
                status = "IN PROGRESS";
                statusColor = class_124.field_1054;
            }
            
            player.method_7353(
                class_2561.method_43470("  " + (i + 1) + ". ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(entityName).method_27692(class_124.field_1054))
                    .method_10852(class_2561.method_43470(" x" + String.format("%,d", count)).method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470(" [" + status + "]").method_27692(statusColor)),
                false
            );
        }
        
        player.method_7353(
            class_2561.method_43470("Use ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470("/masskill undo [#]").method_27692(class_124.field_1075))
                .method_10852(class_2561.method_43470(" to undo.").method_27692(class_124.field_1080)),
            false
        );
    }
    
    /**
     * Clear a player's undo history.
     */
    public void clearUndoHistory(class_3222 player) {
        UUID playerUuid = player.method_5667();
        List<MassKillTask> history = undoHistory.get(playerUuid);
        
        if (history == null || history.isEmpty()) {
            player.method_7353(
                class_2561.method_43470("No kill history to clear.")
                    .method_27692(class_124.field_1080),
                false
            );
            return;
        }
        
        // Only finished tasks with no undo running are dropped, so a task mid-undo stays listed;
        // the confirmation message is sent either way.
        history.removeIf(t -> (t.isCompleted() || t.isCancelled()) && !t.needsTicking());
        
        player.method_7353(
            class_2561.method_43470("✔ Entity kill history cleared.")
                .method_27692(class_124.field_1060),
            false
        );
    }
    
    /**
     * Cancel all pending/active tasks for a player.
     */
    public int cancelAllTasks(class_3222 player) {
        // Counts the pending request, if any, plus each task it cancels; cancelled tasks stay in
        // activeTasks until a later tick reports them done.
        UUID playerUuid = player.method_5667();
        int cancelled = 0;
        
        // Remove pending confirmation
        if (pendingConfirmations.remove(playerUuid) != null) {
            cancelled++;
        }
        
        // Cancel active tasks
        synchronized (activeTasks) {
            for (MassKillTask task : activeTasks) {
                // Only tasks still reported active are cancelled and counted, so finished tasks
                // still waiting in the list are not counted.
                if (task.getPlayer().method_5667().equals(playerUuid) && task.isActive()) {
                    task.cancel();
                    cancelled++;
                }
            }
        }
        
        return cancelled;
    }
    
    /**
     * Get status of active and pending tasks.
     */
    public List<String> getActiveTaskDescriptions(class_3222 player) {
        UUID playerUuid = player.method_5667();
        List<String> descriptions = new ArrayList<>();
        
        // A request past its timeout still appears here until the next tick's sweep removes it.
        PendingEntityConfirmation pending = pendingConfirmations.get(playerUuid);
        if (pending != null) {
            descriptions.add("Pending: " + pending.getEntityType().method_5897().getString() 
                    + " (" + pending.getMatchCount() + " entities)");
        }
        
        synchronized (activeTasks) {
            for (MassKillTask task : activeTasks) {
                if (task.getPlayer().method_5667().equals(playerUuid) && task.isActive()) {
                    descriptions.add("☠ " + task.getDescription());
                }
            }
        }
        
        return descriptions;
    }
    
    /**
     * Called every server tick to process confirmations and tasks.
     */
    public void onServerTick(long currentTick) {
        // Remove expired pending confirmations
        pendingConfirmations.entrySet().removeIf(entry -> entry.getValue().isExpired(currentTick));
        
        // Process active tasks
        synchronized (activeTasks) {
            // Each tick advances every queued task once, in insertion order, for all players in
            // one loop, while holding the list's lock.
            Iterator<MassKillTask> iterator = activeTasks.iterator();
            while (iterator.hasNext()) {
                MassKillTask task = iterator.next();
                // tick reports whether the task reached an end during this step; a task that is
                // not done stays queued for the next tick.
                boolean done = task.tick();
                
                if (done) {
                    // If task completed or was cancelled and not an undo operation, add to history
                    if ((task.isCompleted() || task.isCancelled()) && !task.isUndoInProgress() && task.getTotalKilled() > 0) {
                        UUID playerUuid = task.getPlayer().method_5667();
                        undoHistory.computeIfAbsent(playerUuid, k -> new ArrayList<>());
                        List<MassKillTask> history = undoHistory.get(playerUuid);
                        
                        // Inserting at index 0 keeps the newest task first, which is what makes
                        // undoable index 0 the most recent one.
                        history.add(0, task); // Add at front (most recent first)
                        
                        // Keep only last N tasks
                        while (history.size() > MAX_UNDO_HISTORY) {
                            // Removing from the end drops the oldest; with 11 entries the last one
                            // goes, leaving MAX_UNDO_HISTORY.
                            history.remove(history.size() - 1);
                        }
                    }
                    
                    // A task that reported done but still needs ticking stays queued so its work
                    // can continue; all others are removed through the iterator, which is the only
                    // safe way to remove during this loop.
                    if (!task.needsTicking()) {
                        iterator.remove();
                    }
                }
            }
        }
    }
}
