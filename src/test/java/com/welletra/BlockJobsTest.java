package com.welletra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class BlockJobsTest {

    /** The host's answers to the lines that start with the prefix, in order. */
    static List<String> answers(String out, String prefix) {
        return out.lines().filter(line -> line.startsWith(prefix)).toList();
    }

    @Test
    void secondBreakOfTheSameBlockBreaksEveryOneInTheRadius() throws Exception {
        String out = Server.run(
                "fill 0 60 0 2 62 2 minecraft:stone",
                "fill 20 60 20 20 60 20 minecraft:stone",
                "/massbreak radius 5",
                "break 1 61 1",
                "tick 99",
                "break 0 60 0",
                "tick",
                "count minecraft:stone");

        assertTrue(out.contains("[chat] Found: 27 blocks\n"), out);
        assertTrue(out.contains("[chat] ✔ Destroyed 25 Stone blocks.\n"), out);
        assertTrue(out.endsWith("minecraft:stone: 1\n"), out);
    }

    @Test
    void aRequestIsCancelledByAnotherBlockExpiresAfterItsTimeoutAndRespectsTheLimits() throws Exception {
        String out = Server.run(
                "fill 0 60 0 3 60 0 minecraft:stone",
                "fill 0 61 0 3 61 0 minecraft:dirt",
                "/massbreak radius 5",
                "break 0 60 0",
                "break 0 61 0",
                "tick 100",
                "break 1 61 0",
                "/massbreak maxblocks 1",
                "tick 100",
                "break 2 60 0",
                "break 3 60 0",
                "fill 0 62 0 1 62 0 minecraft:bedrock",
                "break 0 62 0",
                "break 1 62 0",
                "count minecraft:stone",
                "count minecraft:dirt");

        assertTrue(out.contains("[chat] ✖ Previous request cancelled (different block).\n[chat] ━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━\n"
                + "[chat] ⚠ MASS BLOCK BREAKER ⚠\n[chat] Block: Dirt (minecraft:dirt)\n"), out);
        assertEquals(2, answers(out, "[chat] Block: Dirt").size(), out);
        assertTrue(out.contains("[chat] ⚠ Found 3 blocks, exceeds limit.\n[chat] ⚠ Found 2 blocks, exceeds limit.\n"), out);
        assertFalse(out.contains("Confirmed") || out.contains("Bedrock"), out);
        assertEquals(List.of("minecraft:stone: 1", "minecraft:dirt: 2"), answers(out, "minecraft:"), out);
    }

    @Test
    void chainModeTakesOnlyTheBlocksConnectedToTheBrokenOne() throws Exception {
        String out = Server.run(
                "fill 2 60 2 4 62 4 minecraft:stone",
                "fill 5 63 5 5 63 5 minecraft:stone",
                "fill 8 60 8 8 60 8 minecraft:stone",
                "/massbreak radius 10",
                "/massbreak chain true",
                "break 3 61 3",
                "break 2 60 2",
                "tick",
                "count minecraft:stone");

        assertTrue(out.contains("[chat] Found: 28 blocks\n[chat] Mode: Chain (connected)\n"), out);
        assertTrue(out.contains("[chat] ✔ Destroyed 26 Stone blocks.\n"), out);
        assertTrue(out.endsWith("minecraft:stone: 1\n"), out);
    }

    @Test
    void replaceModeTurnsTheBlocksIntoTheReplaceBlockAndRefusesAnUnknownOne() throws Exception {
        String out = Server.run(
                "/massbreak replace set \"minecraft:nope\"",
                "/massmod status",
                "/massbreak replace set \"minecraft:glass\"",
                "fill 0 60 0 3 60 0 minecraft:dirt",
                "break 0 60 0",
                "break 1 60 0",
                "tick",
                "count minecraft:dirt",
                "count minecraft:glass");

        assertTrue(out.contains("[chat] ✖ Invalid block: minecraft:nope\n"), out);
        assertTrue(out.contains("Replace:OFF"), out);
        assertTrue(out.contains("[chat] ✔ Replaced 2 Dirt with Glass.\n"), out);
        assertEquals(List.of("minecraft:dirt: 0", "minecraft:glass: 2"), answers(out, "minecraft:"), out);
    }

    @Test
    void waveModeBreaksOneRingPerDelayOutwardFromThePlayer() throws Exception {
        String out = Server.run(
                "fill 0 64 1 0 64 2 minecraft:sand",
                "fill 1 64 2 2 64 1 minecraft:sand",
                "fill 0 64 6 0 64 7 minecraft:sand",
                "/massbreak wave enable",
                "/massbreak wave delay 2",
                "break 0 64 6",
                "break 0 64 7",
                "count minecraft:sand",
                "tick",
                "count minecraft:sand",
                "tick",
                "count minecraft:sand",
                "tick 2",
                "count minecraft:sand",
                "tick 2");

        assertEquals(List.of("minecraft:sand: 6", "minecraft:sand: 6", "minecraft:sand: 4", "minecraft:sand: 0"),
                answers(out, "minecraft:sand"), out);
        assertTrue(out.contains("[chat] ✔ Destroyed 6 Sand blocks.\n"), out);
    }

    @Test
    void previewHighlightsOnTheSecondBreakAndTheThirdExecutes() throws Exception {
        String out = Server.run(
                "/massbreak preview enable",
                "fill 0 60 0 2 60 2 minecraft:gravel",
                "break 0 60 0",
                "break 1 60 0",
                "particles",
                "tick 2",
                "particles",
                "break 2 60 0",
                "tick",
                "count minecraft:gravel",
                "fill 0 60 0 2 60 2 minecraft:gravel",
                "break 0 60 0",
                "break 1 60 0",
                "/massbreak preview stop",
                "particles",
                "tick 5",
                "particles");

        assertTrue(out.contains("[chat] 👁 Preview started! 8 blocks highlighted for 10 seconds.\n"), out);
        assertTrue(out.contains("[chat] ⛏ Confirmed! Starting mass break of Gravel\n"), out);
        assertTrue(out.contains("minecraft:gravel: 0\n"), out);
        assertTrue(out.contains("[chat] 👁 Preview stopped.\n"), out);
        List<String> particles = answers(out, "particles:");
        assertEquals("particles: 16", particles.get(1), out);
        assertEquals(particles.get(2), particles.get(3), out);
    }

    @Test
    void flattenClearsAboveTheLevelFillsHolesBelowAndUndoes() throws Exception {
        String[] area = {
                "/massbreak radius 1",
                "/massbreak flatten y 62",
                "fill -1 52 -1 1 59 1 minecraft:dirt",
                "fill -1 60 -1 1 61 1 minecraft:water",
                "fill -1 63 -1 1 65 1 minecraft:dirt",
        };
        String out = Server.run(Server.concat(area,
                "break 0 65 0",
                "break 1 65 1",
                "tick 2",
                "count minecraft:dirt",
                "count minecraft:stone",
                "count minecraft:water",
                "/massbreak undo",
                "tick",
                "count minecraft:dirt",
                "count minecraft:stone",
                "count minecraft:water"));

        assertTrue(out.contains("[chat] ✔ Flatten complete! Removed 25 blocks above Y=62, filled 27 holes below.\n"), out);
        assertEquals(List.of("minecraft:dirt: 72", "minecraft:stone: 27", "minecraft:water: 0",
                "minecraft:dirt: 97", "minecraft:stone: 0", "minecraft:water: 18"), answers(out, "minecraft:"), out);

        out = Server.run(Server.concat(area, "/massbreak flatten fillbelow false", "break 0 65 0", "break 1 65 1", "tick",
                "count minecraft:water"));
        assertTrue(out.contains("[chat] ✔ Flatten complete! Removed 25 blocks above Y=62.\n"), out);
        assertTrue(out.endsWith("minecraft:water: 18\n"), out);

        // An undo cancelled halfway runs again to the end.
        out = Server.run("/massbreak radius 10", "/massbreak pertick 100", "/massbreak flatten y 62",
                "/massbreak flatten fillbelow false", "fill -10 63 -10 10 64 10 minecraft:dirt", "break 0 64 0",
                "break 1 64 1", "tick 9", "/massbreak undo", "tick 2", "/massbreak cancel", "/massbreak undo", "tick 9",
                "count minecraft:dirt");
        assertTrue(out.endsWith("[chat] ✔ Undo complete! Restored 880 blocks.\nminecraft:dirt: 880\n"), out);
    }

    @Test
    void timelapseDissolvesRingByRingOutwardOrInwardAndUndoes() throws Exception {
        String[] rings = {
                "fill 0 64 1 0 64 2 minecraft:sand",
                "fill 1 64 2 2 64 1 minecraft:sand",
                "fill 0 64 6 0 64 7 minecraft:sand",
                "/massbreak timelapse enable",
                "/massbreak timelapse delay 2",
                "break 0 64 6",
                "break 0 64 7",
                "tick 2",
                "count minecraft:sand",
                "tick 2",
                "count minecraft:sand",
                "tick 2",
                "count minecraft:sand",
        };
        String out = Server.run(Server.concat(rings, "/massbreak undo", "tick", "count minecraft:sand"));
        assertEquals(List.of("minecraft:sand: 4", "minecraft:sand: 0", "minecraft:sand: 0", "minecraft:sand: 6"),
                answers(out, "minecraft:sand"), out);
        assertTrue(out.contains("[chat] ✔ Timelapse complete! Dissolved 6 Sand blocks outward across 3 rings.\n"), out);

        out = Server.run(Server.concat(new String[]{"/massbreak timelapse direction inward"}, rings));
        assertEquals(List.of("minecraft:sand: 6", "minecraft:sand: 2", "minecraft:sand: 0"),
                answers(out, "minecraft:sand"), out);

        // What a cancelled timelapse already dissolved can be undone.
        out = Server.run(Server.concat(Arrays.copyOf(rings, 8), "/massbreak cancel", "tick", "/massbreak undo",
                "tick", "count minecraft:sand"));
        assertTrue(out.endsWith("[chat] ✔ Undo complete! Restored 2 blocks.\nminecraft:sand: 6\n"), out);
    }

    @Test
    void dropsGoToTheInventoryAndWhatDoesNotFitLandsAtTheFeet() throws Exception {
        String out = Server.run(
                "/massbreak radius 20",
                "/massbreak drops true",
                "fill 0 50 0 11 59 19 minecraft:cobblestone",
                "break 0 50 0",
                "break 0 50 1",
                "tick",
                "inventory",
                "entities");

        assertTrue(out.contains("[chat] ⚠ Inventory full! 94 overflow items dropped at your feet.\n"), out);
        assertTrue(out.contains("[chat] 📦 Collected 2,304 items directly to inventory!\n"), out);
        assertEquals(36, answers(out, "slot").stream().filter(slot -> slot.endsWith("minecraft:cobblestone x64")).count(), out);
        assertTrue(out.contains("  item minecraft:cobblestone x94\n"), out);
    }

    @Test
    void undoRestoresTheChangedBlocksNewestFirstOrByIndex() throws Exception {
        String out = Server.run(
                "/massbreak radius 5",
                "fill 0 60 0 2 62 2 minecraft:stone",
                "break 0 60 0",
                "break 1 60 0",
                "tick",
                "fill 0 63 0 3 63 0 minecraft:dirt",
                "break 0 63 0",
                "break 1 63 0",
                "tick",
                "/massbreak history",
                "/massbreak undo 2",
                "tick",
                "count minecraft:stone",
                "count minecraft:dirt",
                "/massbreak history",
                "/massbreak undo",
                "tick",
                "/massbreak undo",
                "count minecraft:dirt",
                "/massbreak history clear",
                "/massbreak history");

        assertTrue(out.contains("[chat]   1. Dirt x2 [UNDOABLE (#1)]\n[chat]   2. Stone x25 [UNDOABLE (#2)]\n"), out);
        assertTrue(out.contains("[chat]   1. Dirt x2 [UNDOABLE (#1)]\n[chat]   2. Stone x25 [UNDONE]\n"), out);
        assertTrue(out.contains("[chat] ✖ No operations available to undo!\n"), out);
        assertEquals(List.of("minecraft:stone: 25", "minecraft:dirt: 0", "minecraft:dirt: 2"), answers(out, "minecraft:"), out);
        assertTrue(out.endsWith("[chat] ✔ History cleared.\n[chat] No history.\n"), out);
    }

    @Test
    void cancelOrLeavingStopsARunningTaskAndUndoRestoresWhatItBroke() throws Exception {
        String[] start = {
                "/massbreak radius 20",
                "/massbreak pertick 100",
                "fill 0 50 0 11 59 19 minecraft:cobblestone",
                "break 0 50 0",
                "break 0 50 1",
                "tick",
        };
        String out = Server.run(Server.concat(start, "/massbreak cancel", "tick 30", "count minecraft:cobblestone",
                "/massbreak cancel", "/massbreak history", "/massbreak undo", "tick", "count minecraft:cobblestone"));
        assertTrue(out.contains("[chat] ✖ Cancelled 1 block operation(s)!\n"), out);
        assertTrue(out.contains("minecraft:cobblestone: 2299\n[chat] No active block operations.\n[chat] ━━━ Block Operation History ━━━\n"
                + "[chat]   1. Cobblestone x99 [UNDOABLE (#1)]\n"), out);
        assertTrue(out.endsWith("minecraft:cobblestone: 2398\n"), out);

        out = Server.run(Server.concat(start, "leave", "tick 30", "count minecraft:cobblestone"));
        assertTrue(out.endsWith("minecraft:cobblestone: 2299\n"), out);
    }

    @Test
    void noParticlesAreSpawnedWhenTheyAreSwitchedOff() throws Exception {
        String out = Server.run(
                "/massbreak particles false",
                "/massbreak radius 10",
                "/massbreak wave enable",
                "fill 0 55 0 9 56 9 minecraft:stone",
                "break 0 55 0",
                "break 0 55 1",
                "tick 200",
                "/massbreak wave disable",
                "/massbreak timelapse enable",
                "fill 0 64 1 0 64 3 minecraft:glass",
                "break 0 64 1",
                "break 0 64 2",
                "tick 10",
                "/massbreak timelapse disable",
                "/massbreak flatten y 63",
                "fill 0 65 0 1 65 0 minecraft:dirt",
                "break 0 65 0",
                "break 1 65 0",
                "tick 10",
                "particles");

        assertTrue(out.contains("[chat] ✔ Destroyed 198 Stone blocks.\n"), out);
        assertTrue(out.contains("[chat] ✔ Timelapse complete! Dissolved 1 Glass blocks outward across 2 rings.\n"), out);
        assertTrue(out.contains("[chat] ✔ Flatten complete!"), out);
        assertTrue(out.endsWith("particles: 0\n"), out);
    }
}
