package com.welletra;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EntityJobsTest {

    private static final String PROMPT = "[chat] ☠ MASS ENTITY KILLER ☠\n";

    @Test
    void massKillConfirmedBySecondKillKillsEveryCowInRadius() throws Exception {
        String out = Server.run("summon cow 1 64 0", "summon cow 2 64 0", "summon cow 3 64 0", "summon cow 4 64 0",
                "summon cow 150 64 0", "summon pig 5 64 0", "kill cow", "kill cow", "tick", "entities");

        assertTrue(out.contains("[chat] Entity: Cow (minecraft:cow)\n[chat] Found: 4 entities within 100 block radius\n"), out);
        assertTrue(out.contains("[chat] Killing 3 entities...\n[chat] ✔ Mass kill complete! Killed 2 Cow.\n"), out);
        assertTrue(out.endsWith("minecraft:cow x1\nminecraft:pig x1\nminecraft:player x1\n"), out);
    }

    @Test
    void filtersSpareProtectedEntitiesUntilAllowedButNeverTheStartingPlayer() throws Exception {
        String[] world = {"summon wolf 1 64 0", "summon wolf 2 64 0", "summon wolf 3 64 0 named",
                "summon wolf 4 64 0 tamed", "summon wolf 5 64 0 baby", "summon cat 1 64 3", "summon cat 2 64 3",
                "summon cat 3 64 3 tamed", "summon villager 1 64 6", "summon villager 2 64 6", "summon villager 3 64 6",
                "summon player 1 64 9", "summon player 2 64 9", "summon player 3 64 9"};
        String spared = Server.run(Server.concat(Server.concat(new String[]{"/masskill filter babies false"}, world),
                "kill wolf", "kill wolf", "tick", "kill cat", "kill villager", "kill player", "entities"));

        assertTrue(spared.contains("[chat] Found: 2 entities within 100 block radius\n[chat] Protected: Named, Tamed, Babies, Villagers, Players\n"), spared);
        assertTrue(spared.contains("[chat] ✔ Mass kill complete! Killed 0 Wolf.\n"), spared);
        assertTrue(spared.contains("[chat] Entity: Cat (minecraft:cat)\n[chat] Found: 2 entities"), spared);
        assertFalse(spared.contains("Entity: Villager") || spared.contains("Entity: Player"), spared);
        assertTrue(spared.endsWith("minecraft:cat x2\nminecraft:player x3\nminecraft:villager x2\nminecraft:wolf x3\n"), spared);

        String killed = Server.run(Server.concat(Server.concat(new String[]{"/masskill filter named true", "/masskill filter tamed true",
                "/masskill filter villagers true", "/masskill filter players true"}, world),
                "kill wolf", "kill wolf", "tick", "kill cat", "kill cat", "tick", "kill villager", "kill villager", "tick",
                "kill player", "kill player", "tick", "entities"));

        assertTrue(killed.contains("[chat] Found: 5 entities within 100 block radius\n[chat] Protected: None\n"), killed);
        assertTrue(killed.contains("[chat] ✔ Mass kill complete! Killed 3 Wolf.\n"), killed);
        assertTrue(killed.contains("[chat] ✔ Mass kill complete! Killed 1 Cat.\n"), killed);
        assertTrue(killed.contains("[chat] ✔ Mass kill complete! Killed 1 Villager.\n"), killed);
        assertTrue(killed.contains("[chat] Entity: Player (minecraft:player)\n[chat] Found: 3 entities"), killed);
        assertTrue(killed.contains("[chat] ✔ Mass kill complete! Killed 1 Player.\n"), killed);
        assertTrue(killed.endsWith("[chat] 💡 Use /masskill undo to respawn them.\nminecraft:player x1\n"), killed);
    }

    @Test
    void lootGoesToInventoryXpOnCompletionAndOverflowToTheFeet() throws Exception {
        String[] sheep = {"/masskill drops loot true", "/masskill drops xp true", "summon sheep 1 64 0",
                "summon sheep 2 64 0", "summon sheep 3 64 0", "summon sheep 4 64 0", "kill sheep", "kill sheep", "tick",
                "inventory", "entities"};
        String out = Server.run(sheep);

        assertTrue(out.contains("[chat] ✔ Mass kill complete! Killed 2 Sheep.\n[chat] 📦 Collected 6 items to inventory!\n[chat] ✨ Gained 6 XP!\n"), out);
        assertTrue(out.endsWith("slot 0: minecraft:mutton x4\nslot 1: minecraft:white_wool x2\nexperience: 6\nminecraft:player x1\n"), out);

        // A mass break with drops fills all 36 slots with stone first.
        String full = Server.run(Server.concat(new String[]{"/massbreak drops true", "fill 0 0 0 15 9 15 stone",
                "break 0 0 0", "break 0 0 1", "tick 3"}, sheep));

        assertTrue(full.contains("[chat] ⚠ 6 overflow items dropped at your feet.\n[chat] ✔ Mass kill complete! Killed 2 Sheep.\n[chat] ✨ Gained 6 XP!\n"), full);
        assertTrue(full.contains("slot 35: minecraft:stone x64\nexperience: 6\n"), full);
        assertTrue(full.contains("  item minecraft:mutton x4\n") && full.endsWith("  item minecraft:white_wool x2\n"), full);

        // Kills in the ticks after the inventory filled still drop their loot at the feet.
        StringBuilder flock = new StringBuilder();
        for (int x = 1; x <= 12; x++) flock.append("summon sheep ").append(x).append(" 64 0\n");
        String later = Server.run("/massbreak drops true", "fill 0 0 0 15 9 15 stone", "break 0 0 0", "break 0 0 1",
                "tick 3", "/masskill drops loot true", "/masskill pertick 10", flock.toString(), "kill sheep", "kill sheep",
                "tick 2", "entities");
        assertTrue(later.contains("[chat] ✔ Mass kill complete! Killed 10 Sheep.\n") && later.endsWith("  item minecraft:white_wool x10\n"), later);
    }

    @Test
    void undoRespawnsAsKilledHistoryTracksItClearEmptiesItAndCancelStopsATask() throws Exception {
        StringBuilder pigs = new StringBuilder();
        for (int x = 1; x <= 13; x++) pigs.append("summon pig ").append(x).append(" 64 20\n");
        String out = Server.run("/masskill filter named true", "/masskill filter tamed true", "summon wolf 1 64 0",
                "summon wolf 2 64 0", "summon wolf 3 64 0 tamed", "summon wolf 4 64 0 named", "summon wolf 5 64 0 baby",
                "kill wolf", "kill wolf", "tick",
                "/masskill pertick 10", pigs.toString(), "kill pig", "kill pig", "tick", "/masskill cancel", "tick 3",
                "summon cow 1 64 0", "summon cow 2 64 0", "summon cow 3 64 0", "kill cow", "kill cow", "tick",
                "/masskill history", "/masskill undo 3", "tick", "/masskill history", "entities",
                // Respawned where they stood: inside a 6 block radius.
                "/masskill radius 6", "summon wolf 1 64 0", "kill wolf", "tick 100",
                // Respawned tamed, named and baby: all protected now.
                "/masskill filter named false", "/masskill filter tamed false", "/masskill filter babies false",
                "summon wolf 2 64 0", "summon wolf 1 64 0", "kill wolf",
                "/masskill history clear", "/masskill history", "/masskill undo");

        assertTrue(out.contains("[bar] 🗡 Killing... 83% (9/12)\n[chat] 🗡 Kill progress: 83% — 9/12 killed\n[chat] ✖ Cancelled 1 operation(s)!\n[chat] ━━"), out);
        assertFalse(out.contains("Killed 9 Pig"), out);
        assertTrue(out.contains("[chat]   1. Cow x1 [UNDOABLE (#1)]\n[chat]   2. Pig x9 [UNDOABLE (#2)]\n[chat]   3. Wolf x3 [UNDOABLE (#3)]\n"), out);
        assertTrue(out.contains("[chat] 🔄 Respawning 3 Wolf...\n[chat] ✔ Undo complete! Respawned 3 Wolf.\n"), out);
        assertTrue(out.contains("[chat]   1. Cow x1 [UNDOABLE (#1)]\n[chat]   2. Pig x9 [UNDOABLE (#2)]\n[chat]   3. Wolf x3 [UNDONE]\n"), out);
        assertTrue(out.contains("minecraft:pig x2\nminecraft:player x1\nminecraft:wolf x3\n"), out);
        assertTrue(out.contains("[chat] Found: 4 entities within 6 block radius\n"), out);
        assertTrue(out.contains("[chat] Found: 2 entities within 6 block radius\n"), out);
        assertTrue(out.endsWith("[chat] ✔ Entity kill history cleared.\n[chat] No entity kill history.\n[chat] ✖ No kill operations to undo!\n"), out);
    }

    @Test
    void requestIsRefusedCancelledOrExpiredByTheRules() throws Exception {
        String other = Server.run("summon cow 1 64 0", "summon cow 2 64 0", "summon pig 3 64 0", "summon pig 4 64 0",
                "kill cow", "kill pig", "/masskill cancel", "kill pig", "/masskill cancel", "/masskill cancel");
        assertTrue(other.contains("[chat] ✖ Previous mass kill request cancelled (different entity type).\n[chat] ━"), other);
        assertTrue(other.contains("[chat] ✖ Cancelled 1 operation(s)!\n[chat] ━"), other);
        assertTrue(other.endsWith("[chat] ✖ Cancelled 1 operation(s)!\n[chat] No active entity operations.\n"), other);
        assertFalse(other.contains("Confirmed"), other);

        String limit = Server.run("/masskill maxentities 2", "summon cow 1 64 0", "summon cow 2 64 0", "summon cow 3 64 0",
                "kill cow", "summon iron_golem 1 64 1", "summon iron_golem 2 64 1", "summon iron_golem 3 64 1",
                "kill iron_golem", "kill iron_golem", "tick", "entities");
        assertTrue(limit.contains("[chat] ⚠ WARNING: Found 3 Cow entities, exceeds safety limit of 2.\n"), limit);
        assertFalse(limit.contains(PROMPT), limit);
        assertTrue(limit.contains("minecraft:iron_golem x1\n"), limit);

        String[] pair = {"summon cow 1 64 0", "summon cow 2 64 0", "summon cow 3 64 0", "kill cow", "tick 99", "kill cow"};
        assertTrue(Server.run(pair).contains("[chat] 🗡 Confirmed! Starting mass kill of Cow...\n"));
        pair[4] = "tick 100";
        String late = Server.run(pair);
        assertTrue(late.contains(PROMPT + "[chat] Entity: Cow (minecraft:cow)\n[chat] Found: 2 entities"), late);
        assertFalse(late.contains("Confirmed"), late);

        String gates = Server.run("summon cow 1 64 0", "summon cow 2 64 0", "summon cow 3 64 0", "summon cow 4 64 0",
                "/masskill disable", "kill cow", "/masskill enable", "op 1", "kill cow", "op 4",
                "/massmod creative true", "kill cow", "gamemode creative", "kill cow");
        assertTrue(gates.contains(PROMPT) && gates.indexOf(PROMPT) == gates.lastIndexOf(PROMPT), gates);
        assertTrue(gates.contains("[chat] Found: 1 entities"), gates);
    }

    @Test
    void executionCapsSearchesAgainAndUndoRefusesWhatItCannotDo() throws Exception {
        String capped = Server.run("/masskill maxentities 3", "summon cow 1 64 0", "summon cow 2 64 0",
                "summon cow 3 64 0", "kill cow", "summon cow 4 64 0", "summon cow 5 64 0", "kill cow", "tick",
                "entities", "/masskill undo 2", "/masskill undo", "tick", "/masskill undo", "/masskill history clear");
        assertTrue(capped.contains("[chat] ⚠ Capped to 3 entities.\n[chat] Killing 3 entities...\n[chat] ✔ Mass kill complete! Killed 2 Cow.\n"), capped);
        assertTrue(capped.contains("minecraft:cow x1\nminecraft:player x1\n[chat] ✖ Invalid index! You have 1 undoable.\n[chat] 🔄 Respawning 2 Cow...\n"), capped);
        assertTrue(capped.endsWith("[chat] ✖ No kill operations available to undo!\n[chat] ✔ Entity kill history cleared.\n"), capped);

        StringBuilder pigs = new StringBuilder();
        for (int x = 1; x <= 13; x++) pigs.append("summon pig ").append(x).append(" 64 0\n");
        String undoing = Server.run("/masskill pertick 10", pigs.toString(), "kill pig", "kill pig", "tick 2",
                "/masskill undo", "tick", "/masskill history clear", "/masskill history", "/masskill cancel", "tick",
                "entities", "/masskill undo", "tick", "entities", "/masskill history clear", "/masskill history");
        assertTrue(undoing.contains("[chat] ✔ Entity kill history cleared.\n[chat] ━━━ Entity Kill History ━━━\n[chat]   1. Pig x11 [UNDOING...]\n"), undoing);
        assertTrue(undoing.contains("[chat] ✖ Cancelled 1 operation(s)!\nminecraft:pig x10\n"), undoing);
        // The cancelled undo goes on where it stopped.
        assertTrue(undoing.contains("[chat] ✔ Undo complete! Respawned 11 Pig.\nminecraft:pig x11\n"), undoing);
        assertTrue(undoing.endsWith("[chat] ✔ Entity kill history cleared.\n[chat] No entity kill history.\n"), undoing);
    }
}
