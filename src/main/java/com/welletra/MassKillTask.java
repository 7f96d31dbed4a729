/*
 * Runs a kill job spread over server ticks, then an optional undo that respawns what it killed. A
 * caller builds the task with a list of candidate entities and calls tick() once per tick until it
 * returns true. Each tick, up to entitiesPerTick list entries are examined, and each one whose
 * method_5864() equals targetType is saved, has its rolled drops queued in collectedItems and its
 * XP tallied, and is removed. The queued stacks are moved into the player's inventory at the end
 * of each tick. On completion the XP is granted and any leftover stacks are spawned at the
 * player's position. startUndo() then switches tick() over to tickUndo(), which rebuilds the saved
 * entities in the order they were killed.
 */
package com.welletra;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Manages the state of an ongoing mass-kill operation.
 * Collected items transferred directly to player inventory during tick().
 * Overflow items (when inventory full) are dropped at player's feet when done.
 */
public class MassKillTask {

    /**
     * Receives every chat and action-bar message, the transferred items and the XP. Both tick()
     * and tickUndo() stop when its method_14239() returns true.
     */
    private final class_3222 player;
    private final class_3218 world;
    private final class_1299<?> targetType;
    /**
     * Private copy of the caller's list, so changes the caller makes later don't shift the
     * positions that currentIndex walks.
     */
    private final List<class_1297> entities;
    private final boolean dropLoot;
    private final boolean dropXp;
    /**
     * Budget of list entries examined per tick, including skipped ones. It must be at least 1:
     * with 0 the loops never run, so a non-empty list would never finish.
     */
    private final int entitiesPerTick;

    /**
     * Cursor into entities. It advances past every entry, whether killed or skipped, so it
     * measures progress through the list rather than kills.
     */
    private int currentIndex = 0;
    /**
     * Counts only entities that matched targetType and were removed, so it can end lower than
     * entities.size().
     */
    private int totalKilled = 0;
    private int totalItemsCollected = 0;
    /**
     * Only tallied during the kill phase. The player gets the XP in onComplete(), so a kill phase
     * that ends by cancel() or by method_14239() grants none of it.
     */
    private int totalXpCollected = 0;
    private boolean completed = false;
    private boolean cancelled = false;
    /**
     * Shared by the kill phase and the undo phase. startUndo() resets it to -1 so the undo's
     * milestone messages start over from 10%.
     */
    private int lastReportedMilestone = -1;

    /**
     * One record per removed entity, appended in kill order. tickUndo() replays the records in
     * that same order.
     */
    private final List<EntityUndoData> undoData = new ArrayList<>();
    private boolean undone = false;
    /**
     * Stays true once an undo has started, even after it finishes or is cancelled. Code that needs
     * to know whether undo ticks are still due must also check undoCompleted, as needsTicking()
     * does.
     */
    private boolean undoInProgress = false;
    private boolean undoCompleted = false;
    /**
     * Cursor into undoData. startUndo() keeps it when restarting a stopped undo, so respawning
     * resumes where it left off.
     */
    private int undoIndex = 0;

    private final List<class_1799> collectedItems = new ArrayList<>();
    /**
     * Caps the number of queued stacks, not the item count inside them.
     */
    private static final int MAX_COLLECTED_ITEMS = 10000;
    private boolean inventoryFull = false;  // inventory or collection limit full — warned once

    public MassKillTask(class_3222 player, class_3218 world,
                        class_1299<?> targetType, List<class_1297> entities,
                        boolean dropLoot, boolean dropXp, int entitiesPerTick) {
        this.player = player;
        this.world = world;
        this.targetType = targetType;
        // A shallow copy: the entity objects are shared with the caller, only the list itself is
        // new.
        this.entities = new ArrayList<>(entities);
        this.dropLoot = dropLoot;
        this.dropXp = dropXp;
        this.entitiesPerTick = entitiesPerTick;
    }

    /**
     * Everything needed to rebuild one removed entity: its type for construction, its saved data,
     * and the position and rotation it had when it was removed.
     */
    public static class EntityUndoData {
        public final class_1299<?> type;
        public final class_2487 nbt;
        public final class_243 position;
        public final float yaw;
        public final float pitch;

        public EntityUndoData(class_1299<?> type, class_2487 nbt,
                              class_243 position, float yaw, float pitch) {
            this.type = type;
            this.nbt = nbt;
            this.position = position;
            this.yaw = yaw;
            this.pitch = pitch;
        }
    }

     /**
      * Returns true when this task needs no more ticks: the kill phase finished or was stopped, or
      * the undo phase finished or was stopped. Once startUndo() has succeeded, every call goes to
      * tickUndo() instead.
      */
     public boolean tick() {
         if (undoInProgress) {
             return tickUndo();
         }

         // After the kill phase ends, repeated calls return true without doing any more work.
         if (completed || cancelled) return true;

         // Stops the kill phase at once. Unlike cancel(), this path doesn't drop the queued stacks
         // or send a summary.
         if (player.method_14239()) {
             cancelled = true;
             return true;
         }

         int processed = 0;
         // Example: with entitiesPerTick 50 and 120 entries, ticks cover indices 0–49, 50–99 and
         // 100–119. The third tick reaches the end and calls onComplete().
         while (currentIndex < entities.size() && processed < entitiesPerTick) {
             class_1297 entity = entities.get(currentIndex);
             currentIndex++;

             // Null or already-removed entries still use up one unit of this tick's budget, so a
             // list full of stale entries still finishes in a bounded number of ticks.
             if (entity == null || entity.method_31481()) {
                 processed++;
                 continue;
             }

             // Entries of another type are skipped without being recorded, so undoData holds only
             // targetType entities.
             if (entity.method_5864() != targetType) {
                 processed++;
                 continue;
             }

             // Save undo data
             class_2487 nbt = new class_2487();
             // The state is written into a fresh compound before removal, because after
             // method_31472() runs, the entity's state is no longer what gets saved.
             entity.method_5647(nbt);
             undoData.add(new EntityUndoData(
                     entity.method_5864(), nbt,
                     entity.method_19538(), entity.method_36454(), entity.method_36455()
             ));

             // Drops and XP are computed here, before the entity is removed, because both read the
             // entity's type.
             killEntitySafely(entity);
             totalKilled++;
             processed++;
         }

         // Transfer any collected items to player inventory each tick
         if (!collectedItems.isEmpty()) {
             // Runs every tick, not only at the end. This keeps the queue short while the
             // inventory has room and retries stacks that didn't fit on earlier ticks.
             transferCollectedItems();
         }

         // Also true on the very first tick when the list is empty, which completes the task with
         // zero kills.
         if (currentIndex >= entities.size()) {
             onComplete();
             return true;
         } else {
             showProgress();
             return false;
         }
     }

     /**
      * Kills entity, collects drops into list, and tallies XP.
      * Items are transferred to player inventory in tick().
      */
     private void killEntitySafely(class_1297 entity) {
         // Once the stack cap below is reached, no remaining kill adds drops, though stacks
         // already queued in collectedItems are kept. A full inventory only sends them to the feet.
         if (dropLoot && collectedItems.size() < MAX_COLLECTED_ITEMS) {
             // Drops come from the fixed table in calculateDrops, not from the entity's own loot
             // handling.
             List<class_1799> drops = calculateDrops(entity);
             for (class_1799 drop : drops) {
                 if (drop.method_7960()) continue;
                 // This is checked before each stack as well as before the loop, because one
                 // entity can push the queue past the cap partway through its drops. Example: at
                 // 9,999 queued stacks, a witch's first stack fits and the rest are discarded.
                 if (collectedItems.size() >= MAX_COLLECTED_ITEMS) {
                     // The same flag silences the inventory-full warning in
                     // transferCollectedItems, so the player sees at most one of the two warnings.
                     if (!inventoryFull) {
                         inventoryFull = true;
                         player.method_7353(
                                 class_2561.method_43470("\u26A0 Drop collection limit reached (" + String.format("%,d", MAX_COLLECTED_ITEMS) + " item stacks). Remaining kills won't collect drops.")
                                     .method_27692(class_124.field_1054), false
                         );
                     }
                     break;
                 }
                 collectedItems.add(drop.method_7972());
             }
         }

         // XP is only tallied for entities that are instances of class_1309. Others give none,
         // even if getEntityXp has an entry for their type.
         if (dropXp && entity instanceof class_1309) {
             int xp = getEntityXp(entity);
             if (xp > 0) {
                 totalXpCollected += xp;
             }
         }

         // Removal comes last so the type lookups above still see the live entity.
         entity.method_31472();
     }

     /**
      * Calculates approximate drops for an entity by type ID.
      */
     private List<class_1799> calculateDrops(class_1297 entity) {
         List<class_1799> drops = new ArrayList<>();
         // The registry id string is what both switch tables key on. Types not listed fall to the
         // default branch.
         String entityId = class_7923.field_41177.method_10221(entity.method_5864()).toString();

         switch (entityId) {
             // ===== NEUTRAL & PASSIVE MOBS =====
             case "minecraft:cow":
             case "minecraft:mooshroom":
                 // Entries written as "1 + …" are meant to always yield at least one item, while
                 // "0 + …" entries can roll zero. Zero-count stacks are filtered out at the end of
                 // the method.
                 drops.add(new class_1799(class_1802.field_8046, 1 + world.field_9229.method_43048(3)));
                 drops.add(new class_1799(class_1802.field_8745, 0 + world.field_9229.method_43048(3)));
                 break;
             case "minecraft:pig":
                 drops.add(new class_1799(class_1802.field_8389, 1 + world.field_9229.method_43048(3)));
                 break;
             case "minecraft:sheep":
                 drops.add(new class_1799(class_1802.field_8748, 1 + world.field_9229.method_43048(2)));
                 drops.add(new class_1799(class_1802.field_19044, 1));
                 break;
             case "minecraft:chicken":
                 drops.add(new class_1799(class_1802.field_8726, 1));
                 drops.add(new class_1799(class_1802.field_8153, 0 + world.field_9229.method_43048(3)));
                 break;
             case "minecraft:rabbit":
                 drops.add(new class_1799(class_1802.field_8504, 1));
                 drops.add(new class_1799(class_1802.field_8245, 0 + world.field_9229.method_43048(2)));
                 break;

             // ===== HOSTILE MOBS =====
             case "minecraft:zombie":
             case "minecraft:husk":
             case "minecraft:drowned":
                 drops.add(new class_1799(class_1802.field_8511, 0 + world.field_9229.method_43048(3)));
                 break;
             case "minecraft:skeleton":
             case "minecraft:stray":
                 drops.add(new class_1799(class_1802.field_8606, 0 + world.field_9229.method_43048(3)));
                 drops.add(new class_1799(class_1802.field_8107, 0 + world.field_9229.method_43048(3)));
                 break;
             case "minecraft:creeper":
                 drops.add(new class_1799(class_1802.field_8054, 0 + world.field_9229.method_43048(3)));
                 break;
             case "minecraft:spider":
             case "minecraft:cave_spider":
                 drops.add(new class_1799(class_1802.field_8276, 0 + world.field_9229.method_43048(3)));
                 // Branches like this one add an extra stack only when the roll equals 0, so that
                 // stack is sometimes absent.
                 if (world.field_9229.method_43048(3) == 0) {
                     drops.add(new class_1799(class_1802.field_8680, 1));
                 }
                 break;
             case "minecraft:enderman":
                 if (world.field_9229.method_43048(2) == 0) {
                     drops.add(new class_1799(class_1802.field_8634, 1));
                 }
                 break;
             case "minecraft:blaze":
                 drops.add(new class_1799(class_1802.field_8894, 0 + world.field_9229.method_43048(2)));
                 break;
             case "minecraft:ghast":
                 drops.add(new class_1799(class_1802.field_8070, 0 + world.field_9229.method_43048(2)));
                 drops.add(new class_1799(class_1802.field_8054, 0 + world.field_9229.method_43048(3)));
                 break;
             case "minecraft:witch":
                 drops.add(new class_1799(class_1802.field_8469, 0 + world.field_9229.method_43048(3)));
                 drops.add(new class_1799(class_1802.field_8601, 0 + world.field_9229.method_43048(3)));
                 drops.add(new class_1799(class_1802.field_8725, 0 + world.field_9229.method_43048(3)));
                 break;
             case "minecraft:slime":
                 drops.add(new class_1799(class_1802.field_8777, 0 + world.field_9229.method_43048(3)));
                 break;
             case "minecraft:magma_cube":
                 drops.add(new class_1799(class_1802.field_8135, 0 + world.field_9229.method_43048(2)));
                 break;
             case "minecraft:phantom":
                 drops.add(new class_1799(class_1802.field_8614, 0 + world.field_9229.method_43048(2)));
                 break;
             case "minecraft:guardian":
             case "minecraft:elder_guardian":
                 drops.add(new class_1799(class_1802.field_8662, 0 + world.field_9229.method_43048(3)));
                 if (world.field_9229.method_43048(3) == 0) {
                     drops.add(new class_1799(class_1802.field_8429, 1));
                 }
                 break;
             case "minecraft:wither_skeleton":
                 drops.add(new class_1799(class_1802.field_8606, 0 + world.field_9229.method_43048(3)));
                 if (world.field_9229.method_43048(40) == 0) {
                     drops.add(new class_1799(class_1802.field_8791, 1));
                 }
                 break;
             case "minecraft:iron_golem":
                 drops.add(new class_1799(class_1802.field_8620, 3 + world.field_9229.method_43048(3)));
                 break;
             case "minecraft:snow_golem":
                 drops.add(new class_1799(class_1802.field_8543, 0 + world.field_9229.method_43048(16)));
                 break;
             case "minecraft:squid":
             case "minecraft:glow_squid":
                 drops.add(new class_1799(class_1802.field_8794, 1 + world.field_9229.method_43048(3)));
                 break;
             case "minecraft:cod":
                 drops.add(new class_1799(class_1802.field_8429, 1));
                 break;
             case "minecraft:salmon":
                 drops.add(new class_1799(class_1802.field_8209, 1));
                 break;
             case "minecraft:tropical_fish":
                 drops.add(new class_1799(class_1802.field_8846, 1));
                 break;
             case "minecraft:pufferfish":
                 drops.add(new class_1799(class_1802.field_8323, 1));
                 break;
             case "minecraft:turtle":
                 drops.add(new class_1799(class_1802.field_8158, 0 + world.field_9229.method_43048(3)));
                 break;
             case "minecraft:dolphin":
                 drops.add(new class_1799(class_1802.field_8429, 0 + world.field_9229.method_43048(2)));
                 break;

             // ===== HORSES & LLAMAS =====
             case "minecraft:horse":
             case "minecraft:donkey":
             case "minecraft:mule":
                 drops.add(new class_1799(class_1802.field_8745, 0 + world.field_9229.method_43048(3)));
                 break;
             case "minecraft:llama":
             case "minecraft:trader_llama":
                 drops.add(new class_1799(class_1802.field_8745, 0 + world.field_9229.method_43048(3)));
                 break;
             case "minecraft:pillager":
                 drops.add(new class_1799(class_1802.field_8107, 0 + world.field_9229.method_43048(3)));
                 break;
             case "minecraft:vindicator":
                 if (world.field_9229.method_43048(12) == 0) {
                     drops.add(new class_1799(class_1802.field_8475, 1));
                 }
                 break;
             case "minecraft:evoker":
                 drops.add(new class_1799(class_1802.field_8288, 1));
                 break;
             case "minecraft:ravager":
                 drops.add(new class_1799(class_1802.field_8175, 1));
                 break;
             case "minecraft:shulker":
                 if (world.field_9229.method_43048(2) == 0) {
                     drops.add(new class_1799(class_1802.field_8815, 1));
                 }
                 break;
             case "minecraft:hoglin":
                 drops.add(new class_1799(class_1802.field_8389, 2 + world.field_9229.method_43048(3)));
                 drops.add(new class_1799(class_1802.field_8745, 1 + world.field_9229.method_43048(2)));
                 break;
             case "minecraft:zombified_piglin":
                 drops.add(new class_1799(class_1802.field_8511, 0 + world.field_9229.method_43048(2)));
                 if (world.field_9229.method_43048(40) == 0) {
                     drops.add(new class_1799(class_1802.field_8695, 1));
                 }
                 break;

             // ===== PASSIVE/NEUTRAL - NO DROPS =====
             case "minecraft:cat":
             case "minecraft:wolf":
             case "minecraft:ocelot":
             case "minecraft:bat":
             case "minecraft:bee":
             case "minecraft:fox":
             case "minecraft:piglin":
             case "minecraft:goat":
             case "minecraft:frog":
             case "minecraft:axolotl":
             // The named no-drop types and every unlisted type share this branch, so they return
             // an empty list.
             default:
                 break;
         }

         // Both filters are needed: a roll of zero makes a stack that must not reach
         // collectedItems, where it would be counted or spawned as an empty stack.
         drops.removeIf(class_1799::method_7960);
         drops.removeIf(s -> s.method_7947() <= 0);
         return drops;
     }

    /**
      * Transfers collected items from the list into player inventory.
      * Called each tick while items are waiting. When inventory is full, items
      * remain in collectedItems and will be dropped at player's feet when done.
      */
     private void transferCollectedItems() {
         // An explicit Iterator is used so that fully moved stacks can be removed from
         // collectedItems while walking it.
         Iterator<class_1799> it = collectedItems.iterator();
         while (it.hasNext()) {
             class_1799 stack = it.next();
             if (stack.method_7960()) { it.remove(); continue; }

             // addToPlayerInventory shrinks the stack while merging, so remember the original count
             int originalCount = stack.method_7947();
             // Passes the queued stack itself, so a partial merge inside addToPlayerInventory
             // already lowers its count in place.
             class_1799 remaining = addToPlayerInventory(stack);
             if (remaining.method_7960()) {
                 // originalCount is used here because the stack has already been shrunk to empty
                 // by the merge.
                 totalItemsCollected += originalCount;
                 it.remove();
             } else {
                 // Partial transfer — keep leftover, stop transferring
                 int collected = originalCount - remaining.method_7947();
                 totalItemsCollected += collected;
                 // When nothing fits, addToPlayerInventory returns this same stack, so this line
                 // sets the count to the value it already has.
                 stack.method_7939(remaining.method_7947());
                 if (!inventoryFull) {
                     inventoryFull = true;
                     player.method_7353(
                         class_2561.method_43470("\u26A0 Inventory full! Some items will drop at your feet when done.").method_27692(class_124.field_1054), false
                     );
                 }
                 // Later stacks are not tried this tick, even ones that could merge into a partly
                 // filled slot. They are tried again on the next tick from the start of the list.
                 break; // Stop — no more inventory space
             }
         }
     }

     /**
      * Returns approximate vanilla experience drops for any LivingEntity by entity type ID.
      */
     private int getEntityXp(class_1297 entity) {
         // Same registry-id key as calculateDrops, so each table keys on the same type-id strings.
         String entityId = class_7923.field_41177.method_10221(entity.method_5864()).toString();
         return switch (entityId) {
             // High-value bosses
             case "minecraft:ender_dragon" -> 12000;
             // These values are returned as written. Any type missing from the table gets the
             // default of 3, not 0.
             case "minecraft:wither" -> 50;
             case "minecraft:warden" -> 5;

             // Mid-tier hostile
             case "minecraft:creeper", "minecraft:zombie", "minecraft:skeleton",
                  "minecraft:spider", "minecraft:cave_spider", "minecraft:phantom",
                  "minecraft:drowned", "minecraft:husk", "minecraft:stray",
                  "minecraft:pillager", "minecraft:ghast", "minecraft:zombified_piglin",
                  "minecraft:piglin", "minecraft:hoglin", "minecraft:zoglin",
                  "minecraft:shulker", "minecraft:wither_skeleton" -> 5;

             // Hostile with higher XP
             case "minecraft:witch" -> 5;
             case "minecraft:enderman" -> 5;
             case "minecraft:blaze" -> 10;
             case "minecraft:evoker" -> 10;
             case "minecraft:ravager" -> 20;
             case "minecraft:guardian" -> 10;
             case "minecraft:elder_guardian" -> 10;
             case "minecraft:vindicator" -> 5;
             case "minecraft:piglin_brute" -> 20;

             // Small hostile
             case "minecraft:silverfish", "minecraft:endermite", "minecraft:vex" -> 3;

             // Passive animals & baby mobs
             case "minecraft:cow", "minecraft:pig", "minecraft:sheep",
                  "minecraft:chicken", "minecraft:horse", "minecraft:donkey",
                  "minecraft:mule", "minecraft:rabbit", "minecraft:fox",
                  "minecraft:wolf", "minecraft:cat", "minecraft:ocelot",
                  "minecraft:mooshroom", "minecraft:squid", "minecraft:glow_squid",
                  "minecraft:turtle", "minecraft:dolphin", "minecraft:panda",
                  "minecraft:bee", "minecraft:goat", "minecraft:frog",
                  "minecraft:axolotl" -> 3;

             // Ambient & villagers
             case "minecraft:villager", "minecraft:wandering_trader",
                  "minecraft:bat" -> 0;

             // Slimes
             case "minecraft:slime", "minecraft:magma_cube" -> 4;

             // Default fallback for unknown entities
             default -> 3;
         };
     }

    /**
     * Tries to add an ItemStack to the player's inventory.
     * Returns the leftover stack (may be empty if fully added).
     */
    private class_1799 addToPlayerInventory(class_1799 stack) {
        // First pass: try to merge with existing stacks
        for (int i = 0; i < player.method_31548().field_7547.size(); i++) {
            // Only the list field_7547 of method_31548() is searched. No other slot group of that
            // object is filled here.
            class_1799 slot = player.method_31548().field_7547.get(i);
            if (!slot.method_7960() && class_1799.method_31577(slot, stack)) {
                // Room left in the slot. Slots already full give 0 and are passed over.
                int canAdd = slot.method_7914() - slot.method_7947();
                if (canAdd > 0) {
                    int toAdd = Math.min(canAdd, stack.method_7947());
                    slot.method_7933(toAdd);
                    stack.method_7934(toAdd);
                    // Returns as soon as the stack is used up, so later slots are left untouched.
                    if (stack.method_7960()) return class_1799.field_8037;
                }
            }
        }

        // Second pass: find empty slot
        for (int i = 0; i < player.method_31548().field_7547.size(); i++) {
            // Reached only with whatever count the merge pass left. All of it goes into the first
            // empty slot in one placement.
            class_1799 slot = player.method_31548().field_7547.get(i);
            if (slot.method_7960()) {
                // The slot gets a copy, which leaves the caller's stack object separate from the
                // one now in the inventory.
                player.method_31548().field_7547.set(i, stack.method_7972());
                return class_1799.field_8037;
            }
        }

        // No space
        return stack;
    }

    /**
     * Drops all remaining collected items at the player's feet.
     * Called when the kill task finishes or is cancelled.
     */
    private void dropRemainingItems() {
        // Makes repeated calls cheap: onComplete() and cancel() can both reach here, and the list
        // is cleared at the end.
        if (collectedItems.isEmpty()) return;

        // Merge identical items that ended up split across multiple stacks
        Map<String, Integer> merged = new LinkedHashMap<>();
        Map<String, class_1799> templates = new LinkedHashMap<>();
        for (class_1799 stack : collectedItems) {
            if (stack.method_7960()) continue;
            // Stacks are grouped only by item id. Each group is spawned from its first stack's
            // template, so any other data on later stacks of that item is not carried over.
            String key = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            merged.merge(key, stack.method_7947(), Integer::sum);
            // The LinkedHashMaps keep groups in first-seen order, so item entities spawn in the
            // order the items were collected.
            templates.putIfAbsent(key, stack);
        }

        class_243 playerPos = player.method_19538();
        int droppedCount = 0;
        for (Map.Entry<String, Integer> entry : merged.entrySet()) {
            class_1799 template = templates.get(entry.getKey());
            int totalCount = entry.getValue();
            // Drop in stacks of proper size
            int maxSize = template.method_7914();
            while (totalCount > 0) {
                // Example: 150 of one item with a limit of 64 spawns stacks of 64, 64 and 22.
                int count = Math.min(totalCount, maxSize);
                class_1799 newStack = template.method_7972();
                newStack.method_7939(count);
                class_1542 itemEntity = new class_1542(
                    world,
                    playerPos.field_1352, playerPos.field_1351 + 0.5, playerPos.field_1350,
                    newStack
                );
                // Zero motion, plus the method_6982(0) call next, places the items straight at the
                // player's position.
                itemEntity.method_18800(0, 0, 0);
                itemEntity.method_6982(0);
                world.method_8649(itemEntity);
                // Counts items, not spawned entities, so the message reports 150 in the example
                // above.
                droppedCount += count;
                totalCount -= count;
            }
        }

        if (droppedCount > 0) {
            player.method_7353(
                class_2561.method_43470("\u26A0 " + String.format("%,d", droppedCount) + " overflow items dropped at your feet.")
                    .method_27692(class_124.field_1054), false
            );
        }

        // Clearing here keeps a later cancel() or onComplete() from spawning the same items twice.
        collectedItems.clear();
    }

    private void showProgress() {
        // Only called while currentIndex < entities.size(), so the list is non-empty here.
        // Example: 37 of 200 gives 18%.
        int progressPercent = (int) ((float) currentIndex / entities.size() * 100);
        String itemInfo = dropLoot ?
            " | \uD83D\uDCE6" + String.format("%,d", totalItemsCollected) : "";
        String xpInfo = dropXp && totalXpCollected > 0 ?
            " | \u2728" + String.format("%,d", totalXpCollected) : "";
        player.method_7353(
            class_2561.method_43470("\uD83D\uDDE1 Killing... " + progressPercent + "% (" +
                String.format("%,d", totalKilled) + "/" + String.format("%,d", entities.size()) + ")" +
                itemInfo + xpInfo)
                .method_27692(class_124.field_1061),
            true
        );

        // A milestone chat message is sent once per new 10% step. If one tick jumps from 15% to
        // 42%, only the 40% message appears.
        int milestone = progressPercent / 10;
        if (milestone > lastReportedMilestone && milestone > 0) {
            lastReportedMilestone = milestone;
            String details = "";
            if (dropLoot && totalItemsCollected > 0) {
                details += " (\uD83D\uDCE6 " + String.format("%,d", totalItemsCollected) + " items)";
            }
            if (dropXp && totalXpCollected > 0) {
                details += " (\u2728 " + String.format("%,d", totalXpCollected) + " XP)";
            }
            player.method_7353(
                class_2561.method_43470("\uD83D\uDDE1 Kill progress: " + progressPercent + "% \u2014 " +
                    String.format("%,d", totalKilled) + "/" + String.format("%,d", entities.size()) +
                    " killed" + details)
                    .method_27692(class_124.field_1061),
                false
            );
        }
    }

    private void onComplete() {
        // Set first, so the kill phase is already marked finished when the messages below are
        // sent.
        completed = true;

        // Grant XP directly to player
        if (dropXp && totalXpCollected > 0) {
            // Granted in one call with the whole tally gathered during the kill phase.
            player.method_7255(totalXpCollected);
        }

        // Drop any overflow items at player's feet
        dropRemainingItems();
        // Uses targetType, not the entities killed, for the name in the summary.
        String entityName = targetType.method_5897().getString();
        player.method_7353(
            class_2561.method_43470("\u2714 Mass kill complete! Killed " + String.format("%,d", totalKilled) + " " + entityName + ".")
                .method_27692(class_124.field_1060),
            false
        );

        if (dropLoot && totalItemsCollected > 0) {
            player.method_7353(
                class_2561.method_43470("\uD83D\uDCE6 Collected " + String.format("%,d", totalItemsCollected) + " items to inventory!")
                    .method_27692(class_124.field_1060),
                false
            );
        }

        if (dropXp && totalXpCollected > 0) {
            player.method_7353(
                class_2561.method_43470("\u2728 Gained " + String.format("%,d", totalXpCollected) + " XP!")
                    .method_27692(class_124.field_1060),
                false
            );
        }

        player.method_7353(
            class_2561.method_43470("\uD83D\uDCA1 Use ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470("/masskill undo").method_27695(class_124.field_1075, class_124.field_1067))
                .method_10852(class_2561.method_43470(" to respawn them.").method_27692(class_124.field_1080)),
                false
        );
    }

    private boolean tickUndo() {
        // cancel() also sets undoCompleted, so a cancelled undo reports itself finished here.
        if (undoCompleted) return true;

        // Stops the undo without marking it undone, so startUndo() can resume it later from
        // undoIndex.
        if (player.method_14239()) {
            undoCompleted = true;
            return true;
        }

        int processed = 0;
        // Uses the same per-tick budget as the kill phase. Each record counts once, even when
        // construction fails.
        while (undoIndex < undoData.size() && processed < entitiesPerTick) {
            EntityUndoData data = undoData.get(undoIndex);
            undoIndex++;

            // A null result skips the record, but the cursor still advances, so that entity is not
            // respawned.
            class_1297 newEntity = data.type.method_5883(world);
            if (newEntity != null) {
                // The saved data is applied first. The recorded position and rotation then
                // override whatever it carried.
                newEntity.method_5651(data.nbt);
                newEntity.method_5808(data.position.field_1352, data.position.field_1351, data.position.field_1350,
                        data.yaw, data.pitch);
                // Each respawn gets a fresh random UUID, set after the saved data is loaded so the
                // saved one does not stay.
                newEntity.method_5826(UUID.randomUUID());
                world.method_8649(newEntity);
            }
            processed++;
        }

        // Once completed, undone blocks any further startUndo(). The success message reports every
        // record, including any that failed to construct.
        if (undoIndex >= undoData.size()) {
            undoCompleted = true;
            undone = true;
            player.method_7353(
                class_2561.method_43470("\u2714 Undo complete! Respawned " + String.format("%,d", undoData.size()) + " " +
                    targetType.method_5897().getString() + ".").method_27692(class_124.field_1060),
                false
            );
            return true;
        }

        // Safe to divide: startUndo() refuses to begin with an empty undoData.
        int progressPercent = (int) ((float) undoIndex / undoData.size() * 100);
        player.method_7353(
            class_2561.method_43470("\uD83D\uDD04 Respawning... " + progressPercent + "% (" +
                String.format("%,d", undoIndex) + "/" + String.format("%,d", undoData.size()) + ")")
                .method_27692(class_124.field_1065),
            true
        );

        int milestone = progressPercent / 10;
        if (milestone > lastReportedMilestone && milestone > 0) {
            lastReportedMilestone = milestone;
            player.method_7353(
                class_2561.method_43470("\uD83D\uDD04 Undo: " + progressPercent + "% \u2014 " +
                    String.format("%,d", undoIndex) + " respawned")
                    .method_27692(class_124.field_1065),
                false
            );
        }

        return false;
    }

    /**
     * Undo needs a completed or cancelled kill phase; a cancelled task respawns what it killed.
     * undoData is empty when no entry matched targetType.
     */
    public boolean startUndo() {
        // An undo needs the kill phase to have ended. A task that cancel() or method_14239()
        // stopped partway can still undo what it removed before stopping.
        if (!completed && !cancelled) {
            player.method_7353(class_2561.method_43470("\u2716 Still in progress!").method_27692(class_124.field_1061), false);
            return false;
        }
        // A full undo runs only once. A stopped undo leaves undone false and passes this check.
        if (undone) {
            player.method_7353(class_2561.method_43470("\u2716 Already undone!").method_27692(class_124.field_1061), false);
            return false;
        }
        // Also rejects tasks whose list held no matching entities, so an undo never starts with an
        // empty undoData.
        if (undoData.isEmpty()) {
            player.method_7353(class_2561.method_43470("\u2716 No undo data!").method_27692(class_124.field_1061), false);
            return false;
        }
        // An undo that was stopped early can start again.
        if (undoInProgress && !undoCompleted) {
            // Rejects a second start while the first is still ticking.
            player.method_7353(class_2561.method_43470("\u2716 Undo in progress!").method_27692(class_124.field_1054), false);
            return false;
        }

        // Records are respawned from the first onward, in the order they were killed. An undo
        // that was stopped early goes on where it stopped, so no record is respawned twice.
        if (!undoInProgress) undoIndex = 0;
        undoInProgress = true;
        undoCompleted = false;
        // The reset goes here, after all the rejections, so a refused call leaves the kill phase's
        // milestone unchanged.
        lastReportedMilestone = -1;

        player.method_7353(
            class_2561.method_43470("\uD83D\uDD04 Respawning " + String.format("%,d", undoData.size()) + " " +
                targetType.method_5897().getString() + "...").method_27692(class_124.field_1065),
            false
        );
        return true;
    }

     /** Cancels the current task. Any remaining collected items are dropped at player's feet. */
     public void cancel() {
         // Works in either phase. If an undo is running, setting undoCompleted makes tickUndo()
         // report it finished, while undone stays false so it can be resumed.
         cancelled = true;
         if (undoInProgress) {
             undoCompleted = true;
         }
         // Spawns the queued stacks now, because a cancelled kill phase never reaches
         // onComplete().
         dropRemainingItems();
     }

    public boolean isActive() {
        // An undo that is still running counts as active even though the kill phase has ended.
        if (undoInProgress && !undoCompleted) return true;
        return !completed && !cancelled;
    }

    public String getDescription() {
        String entityName = targetType.method_5897().getString();

        // Progress checks the undo phase first, so its percentage takes priority over the done
        // summary.
        if (undoInProgress && !undoCompleted) {
            int progress = undoData.size() > 0 ? (int) ((float) undoIndex / undoData.size() * 100) : 0;
            return "Respawning " + entityName + " (" + progress + "%)";
        }

        if (completed || cancelled) {
            String extras = "";
            if (dropLoot && totalItemsCollected > 0) {
                extras += " [\uD83D\uDCE6" + String.format("%,d", totalItemsCollected) + "]";
            }
            if (dropXp && totalXpCollected > 0) {
                extras += " [\u2728" + String.format("%,d", totalXpCollected) + "]";
            }
            return "Done: " + entityName + " x" + String.format("%,d", totalKilled) + extras;
        }

        // The zero guard covers an empty list. Example: 60 of 240 gives "Killing … (25%)".
        int progress = entities.size() > 0 ? (int) ((float) currentIndex / entities.size() * 100) : 0;
        String itemInfo = dropLoot ? " [\uD83D\uDCE6" + String.format("%,d", totalItemsCollected) + "]" : "";
        return "Killing " + entityName + " (" + progress + "%)" + itemInfo;
    }

    public boolean isCompleted() { return completed; }
    public boolean isCancelled() { return cancelled; }
    public boolean isUndone() { return undone; }
    public boolean isUndoInProgress() { return undoInProgress; }
    public boolean isUndoCompleted() { return undoCompleted; }
    /**
     * True only between a successful startUndo() and the undo finishing or being stopped.
     */
    public boolean needsTicking() { return undoInProgress && !undoCompleted; }

    public class_1299<?> getTargetType() { return targetType; }
    public int getTotalKilled() { return totalKilled; }
    public int getUndoDataSize() { return undoData.size(); }
    public class_3222 getPlayer() { return player; }
}
