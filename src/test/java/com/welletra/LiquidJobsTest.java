/*
 * Drives whole console sessions through Server.run and checks the chat, boss-bar and count lines
 * printed for the /massliquid feature. Each test places water or lava with fill and sets options
 * with /massliquid. It then either clicks a liquid twice with an empty bucket, or swaps an empty
 * bucket for a filled one across a tick; the first act prompts and the second confirms. Draining
 * and restoring happen on later tick lines, so the assertions read counts printed after those
 * ticks. Server.run deletes the config file first, so options set in one run do not carry into the
 * next.
 */
package com.welletra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LiquidJobsTest {
    /**
     * Both markers stop before the part of the line that varies, so times() can count how often
     * the prompt and the confirmation appeared.
     */
    private static final String PROMPT = "[chat] 🌊 MASS LIQUID REMOVER 🌊\n";
    private static final String CONFIRMED = "[chat] 🌊 Confirmed! Removing all ";

    /**
     * Counts non-overlapping occurrences. Quoting makes the text a literal pattern, and limit -1
     * keeps trailing empty pieces so that a match at the very end still counts. For example,
     * "ab|ab|" split on "|" gives three pieces, so the count is 2.
     */
    private static int times(String out, String line) {
        return out.split(java.util.regex.Pattern.quote(line), -1).length - 1;
    }

    @Test
    void usingAnEmptyBucketOnWaterTwiceDrainsEverySourceInTheRadius() throws Exception {
        // The 3×3 fill places 9 sources around the clicked block (1,60,1). The lone block at x=20
        // is 19 blocks away, beyond radius 5, so it is neither found nor drained, and the final
        // count is 1.
        String out = Server.run("/massliquid radius 5", "fill 0 60 0 2 60 2 minecraft:water", "fill 20 60 0 20 60 0 minecraft:water",
                "hold minecraft:bucket", "use 1 60 1", "use 1 60 1", "tick", "count minecraft:water");

        assertTrue(out.contains(PROMPT + "[chat] Liquid: Water\n[chat] Found: 9 source blocks within 5 block radius\n"), out);
        assertTrue(out.contains("[chat] Removing 9 liquid blocks...\n[chat] ✔ Liquid removal complete! Removed 9 Water blocks.\n"), out);
        assertTrue(out.endsWith("minecraft:water: 1\n"), out);
    }

    @Test
    void fillingAnEmptyBucketTwiceDrainsWater() throws Exception {
        // Holding an empty bucket on one tick and a water bucket on the next counts as filling it.
        // The first fill prompts, the second confirms, and the last tick lets all 9 drain.
        String out = Server.run("/massliquid radius 5", "fill 0 60 0 2 60 2 minecraft:water",
                "hold minecraft:bucket", "tick", "hold minecraft:water_bucket", "tick",
                "hold minecraft:bucket", "tick", "hold minecraft:water_bucket", "tick", "tick", "count minecraft:water");

        assertEquals(1, times(out, PROMPT), out);
        assertTrue(out.contains(CONFIRMED + "Water...\n"), out);
        assertTrue(out.contains("[chat] ✔ Liquid removal complete! Removed 9 Water blocks.\n"), out);
        assertTrue(out.endsWith("minecraft:water: 0\n"), out);

        // An empty bucket kept in the other hand is no fill, however many ticks pass.
        String both = Server.run("/massliquid radius 5", "fill 0 60 0 2 60 2 minecraft:water",
                "hold minecraft:bucket offhand", "hold minecraft:water_bucket", "tick 4", "count minecraft:water");
        assertFalse(both.contains(CONFIRMED), both);
        assertTrue(both.endsWith("minecraft:water: 9\n"), both);
    }

    @Test
    void sourceOnlyDecidesWhetherFlowingWaterIsCountedAndDrained() throws Exception {
        // Four sources at y=60 plus three level-3 flowing blocks at y=61. Index 1 holds the
        // sourceonly switch, so the second run changes only that line.
        String[] lines = {"/massliquid radius 5", "/massliquid sourceonly false", "fill 0 60 0 1 60 1 minecraft:water",
            "fill 0 61 0 2 61 0 minecraft:water[level=3]", "hold minecraft:bucket", "use 0 60 0", "use 0 60 0", "tick",
            "count minecraft:water", "count minecraft:water[level=3]"};
        String all = Server.run(lines);
        // With flowing blocks included, 4 + 3 = 7 are found and drained, leaving none of either
        // kind.
        assertTrue(all.contains("[chat] Found: 7 liquid blocks within 5 block radius\n[chat] Mode: All liquid blocks (sources + flowing)\n"), all);
        assertTrue(all.contains("Removed 7 Water blocks.\n"), all);
        assertTrue(all.endsWith("minecraft:water: 0\nminecraft:water[level=3]: 0\n"), all);

        lines[1] = "/massliquid sourceonly true";
        String sources = Server.run(lines);
        // Only the 4 sources are taken. The bare-id count then reports 3, the same as the level-3
        // count, so a bare id counts every state of the block.
        assertTrue(sources.contains("[chat] Found: 4 source blocks within 5 block radius\n[chat] Mode: Sources only (flowing drains naturally)\n"), sources);
        assertTrue(sources.contains("Removed 4 Water blocks.\n"), sources);
        assertTrue(sources.endsWith("minecraft:water: 3\nminecraft:water[level=3]: 3\n"), sources);
    }

    @Test
    void undoRestoresWhatWasDrainedHistoryTracksItAndCancelStopsARunningTask() throws Exception {
        // Radius 5 around (0,60,0) also reaches the flowing block at x=4. So 4 sources plus 4
        // flowing blocks make the 8 that are drained and later restored.
        String out = Server.run("/massliquid radius 5", "/massliquid sourceonly false", "fill 0 60 0 1 60 1 minecraft:water",
                "fill 0 61 0 2 61 0 minecraft:water[level=3]", "fill 4 60 0 4 60 0 minecraft:water[level=3]",
                "hold minecraft:bucket", "use 0 60 0", "use 0 60 0", "tick", "/massliquid history", "/massliquid undo", "tick",
                "count minecraft:water", "count minecraft:water[level=3]", "/massliquid history", "/massliquid history clear", "/massliquid history");

        assertTrue(out.contains("[chat]   1. Water x8 [UNDOABLE (#1)]\n"), out);
        assertTrue(out.contains("[chat] 🔄 Undoing — restoring 8 Water blocks...\n[chat] ✔ Undo complete! Restored 8 Water blocks.\n"
                + "minecraft:water: 8\nminecraft:water[level=3]: 4\n"), out);
        assertTrue(out.contains("[chat]   1. Water x8 [UNDONE]\n"), out);
        assertTrue(out.endsWith("[chat] ✔ Liquid removal history cleared.\n[chat] No liquid removal history available.\n"), out);

        // The fill is 11 × 2 × 11 = 242 blocks. At 100 per tick, one tick drains 100 (41%, since
        // 100/242 ≈ 0.413), and the cancel leaves 142. Undo still restores the 100 that were
        // drained.
        String cancelled = Server.run("/massliquid radius 5", "/massliquid pertick 100", "fill -5 59 -5 5 60 5 minecraft:water",
                "hold minecraft:bucket", "use 0 60 0", "use 0 60 0", "tick", "/massliquid cancel", "tick 3",
                "count minecraft:water", "/massliquid undo", "tick", "count minecraft:water", "/massliquid cancel");
        assertTrue(cancelled.contains("[bar] 🌊 Draining... 41% (100/242)\n[chat] ✖ Cancelled 1 operation(s)!\nminecraft:water: 142\n"), cancelled);
        assertFalse(cancelled.contains("removal complete!"), cancelled);
        // The last cancel runs with nothing active, so it only reports that.
        assertTrue(cancelled.endsWith("[chat] ✔ Undo complete! Restored 100 Water blocks.\nminecraft:water: 242\n"
                + "[chat] No active liquid operations.\n"), cancelled);
    }

    @Test
    void undoPicksByIndexAndHistoryClearKeepsOnlyARunningUndo() throws Exception {
        // The 242 water blocks drain over three ticks of 100, 100 and 42. Lava then fills four
        // emptied cells and is drained as a second operation, which the history lists first.
        String out = Server.run("/massliquid radius 5", "/massliquid pertick 100", "fill -5 59 -5 5 60 5 minecraft:water",
                "hold minecraft:bucket", "use 0 60 0", "use 0 60 0", "tick 3", "fill 0 60 0 1 60 1 minecraft:lava",
                "use 0 60 0", "use 0 60 0", "tick", "/massliquid history", "/massliquid undo 3", "/massliquid undo 2", "tick",
                "/massliquid history clear", "/massliquid history", "tick 2", "count minecraft:water", "count minecraft:lava",
                "/massliquid history clear", "/massliquid history");

        assertTrue(out.contains("[chat]   1. Lava x4 [UNDOABLE (#1)]\n[chat]   2. Water x242 [UNDOABLE (#2)]\n"), out);
        // Index 3 is refused because only two entries are undoable, and undo 2 picks the water. A
        // clear during its first restore tick keeps that running entry, shown as UNDOING, and
        // drops the finished lava entry, so the lava is never restored.
        assertTrue(out.contains("[chat] ✖ Invalid undo index! You have 2 undoable operation(s). Use 1-2\n"
                + "[chat] 🔄 Undoing — restoring 242 Water blocks...\n[bar] 🔄 Restoring... 41% (100/242)\n"
                + "[chat] ⚠ Some tasks are still in progress. Only completed entries were cleared.\n"
                + "[chat] ✔ Liquid removal history cleared.\n[chat] ━━━ Liquid Removal History ━━━\n"
                + "[chat]   1. Water x242 [UNDOING...]\n"), out);
        // Two more ticks restore the remaining 142. After that, a second clear removes the
        // now-finished entry.
        assertTrue(out.endsWith("[chat] ✔ Undo complete! Restored 242 Water blocks.\nminecraft:water: 242\nminecraft:lava: 0\n"
                + "[chat] ✔ Liquid removal history cleared.\n[chat] No liquid removal history available.\n"), out);
    }

    @Test
    void onlyTheMatchingBucketConfirmsAndASingleSourceOrFlowingBlockGivesNoPrompt() throws Exception {
        // Lava sits at x 0–1 and water at x 3–4. After the lava prompt, nothing done with water
        // prompts again or confirms. Only the lava bucket confirms, and the 4 water blocks stay.
        String lava = Server.run("/massliquid radius 5", "fill 0 60 0 1 60 1 minecraft:lava", "fill 3 60 0 4 60 1 minecraft:water",
                "hold minecraft:bucket", "use 0 60 0", "use 3 60 0", "hold minecraft:water_bucket", "use 3 60 0", "tick",
                "hold minecraft:lava_bucket", "use 3 60 0", "tick", "count minecraft:lava", "count minecraft:water");
        assertEquals(1, times(lava, PROMPT), lava);
        assertTrue(lava.contains(PROMPT + "[chat] Liquid: Lava\n[chat] Found: 4 source blocks within 5 block radius\n"), lava);
        assertEquals(1, times(lava, CONFIRMED), lava);
        assertTrue(lava.endsWith("[chat] ✔ Liquid removal complete! Removed 4 Lava blocks.\n[chat] 💡 Use /massliquid undo to restore.\n"
                + "minecraft:lava: 0\nminecraft:water: 4\n"), lava);

        // One source at x=0 and three level-3 blocks at x 3–5. Clicking the lone source twice
        // gives no prompt, and neither does clicking a flowing block after sourceonly is turned
        // off, so all 4 water blocks stay.
        String quiet = Server.run("/massliquid radius 5", "fill 0 60 0 0 60 0 minecraft:water", "fill 3 60 0 5 60 0 minecraft:water[level=3]",
                "hold minecraft:bucket", "use 0 60 0", "use 0 60 0", "/massliquid sourceonly false", "use 3 60 0",
                "hold minecraft:water_bucket", "tick", "tick", "count minecraft:water");
        assertFalse(quiet.contains(PROMPT), quiet);
        assertTrue(quiet.endsWith("minecraft:water: 4\n"), quiet);
    }

    @Test
    void limitTimeoutAndSwitchesGateThePromptAndTheDrain() throws Exception {
        // Four sources exceed the cap of 3, so the tool only warns and never prompts or confirms.
        String limit = Server.run("/massliquid radius 5", "/massliquid maxblocks 3", "fill 0 60 0 1 60 1 minecraft:water",
                "hold minecraft:bucket", "use 0 60 0", "tick", "hold minecraft:water_bucket", "tick", "use 0 60 0", "count minecraft:water");
        assertTrue(limit.contains("[chat] ⚠ WARNING: Found 4 Water blocks, exceeds limit.\n"
                + "[chat] ⚠ WARNING: Found 4 Water blocks, exceeds limit of 3.\n"), limit);
        assertFalse(limit.contains(PROMPT) || limit.contains(CONFIRMED), limit);

        // The first click finds 4, within the cap of 5, and prompts. The second fill raises the
        // total to 8 before the confirming click, so only 5 are drained and 3 remain.
        String capped = Server.run("/massliquid radius 5", "/massliquid maxblocks 5", "fill 0 60 0 1 60 1 minecraft:water",
                "hold minecraft:bucket", "use 0 60 0", "fill 0 61 0 1 61 1 minecraft:water", "use 0 60 0", "tick",
                "count minecraft:water");
        assertTrue(capped.contains("[chat] ⚠ Capped to 5 blocks (safety limit).\n[chat] Removing 5 liquid blocks...\n"), capped);
        assertTrue(capped.endsWith("minecraft:water: 3\n"), capped);

        // After 20 ticks the pending prompt has lapsed, so the second click prompts again. After
        // 19 more ticks the third click still confirms and drains all 4.
        String timeout = Server.run("/massliquid radius 5", "/massliquid timeout 1", "fill 0 60 0 1 60 1 minecraft:water",
                "hold minecraft:bucket", "use 0 60 0", "tick 20", "use 0 60 0", "tick 19", "use 0 60 0", "tick",
                "count minecraft:water");
        assertEquals(2, times(timeout, PROMPT), timeout);
        assertEquals(1, times(timeout, CONFIRMED), timeout);
        assertTrue(timeout.endsWith("minecraft:water: 0\n"), timeout);

        // Neither the click while disabled nor the later click and bucket fill after enable and op
        // 1 brings a prompt, so all 4 blocks stay.
        String off = Server.run("/massliquid radius 5", "fill 0 60 0 1 60 1 minecraft:water", "hold minecraft:bucket",
                "/massliquid disable", "use 0 60 0", "/massliquid enable", "op 1", "use 0 60 0", "tick",
                "hold minecraft:water_bucket", "tick", "count minecraft:water");
        assertFalse(off.contains(PROMPT), off);
        assertTrue(off.endsWith("minecraft:water: 4\n"), off);
    }
}
