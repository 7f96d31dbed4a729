package com.welletra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class CommandsTest {

    /** A setting command and what a new server's status of that tree, or the saved file, then shows. */
    private static final String[] SETTINGS = {
            "/massbreak disable|Enabled: NO",
            "/massbreak enable|Enabled: YES",
            "/massbreak toggle|Enabled: NO",
            "/massbreak radius 7|Radius: 7 ",
            "/massbreak timeout 9|Timeout: 9.0s",
            "/massbreak maxblocks 1234|Max: 1,234 ",
            "/massbreak pertick 200|Per tick: 200\n",
            "/massbreak drops true|Drops: true",
            "/massbreak chain true|Chain: ON (max:100,000)",
            "/massbreak chainmax 55|Chain: ON (max:55)",
            "/massbreak replace set \"minecraft:glass\"|Replace: ON → minecraft:glass",
            "/massbreak replace disable|Replace: OFF",
            "/massbreak replace enable|Replace: ON",
            "/massbreak wave enable|Wave: ON (delay:2t)",
            "/massbreak wave delay 4|Wave: ON (delay:4t)",
            "/massbreak wave disable|Wave: OFF",
            "/massbreak preview enable|Preview: ON (10s)",
            "/massbreak preview duration 7|Preview: ON (7s)",
            "/massbreak preview disable|Preview: OFF",
            "/massbreak particles density 2|Particles: ON (density:2)",
            "/massbreak particles false|Particles: OFF",
            "/massbreak flatten enable|Flatten: ON (Y=64, fill=minecraft:stone, below=true)",
            "/massbreak flatten y -10|Y=-10,",
            "/massbreak flatten fill \"minecraft:dirt\"|fill=minecraft:dirt",
            "/massbreak flatten fillbelow false|below=false",
            "/massbreak flatten disable|Flatten: OFF",
            "/massbreak timelapse enable|Timelapse: ON (outward, delay=5t, perLayer=1000)",
            "/massbreak timelapse delay 30|delay=30t",
            "/massbreak timelapse perlayer 50|perLayer=50)",
            "/massbreak timelapse direction inward|(inward",
            "/massbreak timelapse direction outward|(outward, delay=30t",
            "/massbreak timelapse disable|Timelapse: OFF",
            "/massbreak blacklist add \"minecraft:obsidian\"|Blacklisted: 12 blocks",
            "/masskill disable|Enabled: NO",
            "/masskill enable|Enabled: YES",
            "/masskill toggle|Enabled: NO",
            "/masskill radius 8|Radius: 8 ",
            "/masskill timeout 3|Timeout: 3.0s",
            "/masskill maxentities 99|\"maxEntitiesPerOperation\": 99,",
            "/masskill pertick 20|\"entitiesPerTick\": 20,",
            "/masskill drops loot true|Loot: true",
            "/masskill drops xp true|XP: true",
            "/masskill filter named true|named=true",
            "/masskill filter tamed true|tamed=true",
            "/masskill filter babies false|babies=false",
            "/masskill filter villagers true|villagers=true",
            "/masskill filter players true|players=true",
            "/masskill blacklist add \"minecraft:cow\"|\"minecraft:cow\"",
            "/massliquid disable|Enabled: NO",
            "/massliquid enable|Enabled: YES",
            "/massliquid toggle|Enabled: NO",
            "/massliquid radius 9|Radius: 9 ",
            "/massliquid timeout 4|\"liquidConfirmationTimeoutSeconds\": 4.0,",
            "/massliquid maxblocks 77|\"maxLiquidBlocksPerOperation\": 77,",
            "/massliquid pertick 300|\"liquidBlocksPerTick\": 300,",
            "/massliquid sourceonly false|Source only: false",
            "/massmod disable|Mod: DISABLED",
            "/massmod enable|Mod: ENABLED",
            "/massmod toggle|Mod: DISABLED",
            "/massmod creative true|Creative: true",
            "/massmod operator false|Op: false",
    };

    @Test
    void everySettingChangesItsValueSavesItAndShowsInItsStatus() throws Exception {
        Server.run();
        for (String setting : SETTINGS) {
            String[] row = setting.split("\\|");
            Server.runWithConfig(row[0]);
            String shown = Server.runWithConfig(row[0].split(" ")[0] + " status") + Server.config();
            assertTrue(shown.contains(row[1]), row[0] + "\n" + shown);
        }
    }

    @Test
    void refusedValuesChangeNothingWhileListsHelpAndBlacklistAnswersPrint() throws Exception {
        Server.run();
        String defaults = Server.config();
        String out = Server.runWithConfig(
                "/massbreak radius 501", "/masskill filter named maybe",
                "/massbreak replace set \"minecraft:nope\"", "/massbreak flatten fill \"Bad Id\"",
                "/massbreak blacklist add \"minecraft:bedrock\"", "/masskill blacklist remove \"minecraft:cow\"",
                "/massbreak blacklist list", "/masskill blacklist list",
                "/massbreak help", "/masskill help", "/massliquid help", "/massmod help");

        assertTrue(out.contains("[error] Integer must not be more than 500, found 501\n"), out);
        assertTrue(out.contains("[error] Invalid bool, expected true or false but found 'maybe'\n"), out);
        assertTrue(out.contains("[chat] ✖ Invalid block: minecraft:nope\n[chat] ✖ Invalid block: Bad Id\n"), out);
        assertTrue(out.contains("[chat] Already blacklisted.\n[chat] Not blacklisted.\n"), out);
        assertEquals(defaults, Server.config());
        assertTrue(out.contains("[chat] Block blacklist (11):\n[chat]   - minecraft:bedrock\n"), out);
        assertTrue(out.contains("[chat]   - minecraft:spawner\n[chat] Entity blacklist (5):\n"
                + "[chat]   - minecraft:ender_dragon\n[chat]   - minecraft:wither\n[chat]   - minecraft:warden\n"
                + "[chat]   - minecraft:iron_golem\n[chat]   - minecraft:snow_golem\n[chat] ━━━ Mass Block Breaker Help ━━━\n"), out);
        assertTrue(out.contains("[chat]   /massbreak radius <n> — Set radius (1-500)\n"), out);
        assertTrue(out.contains("[chat] See also: /masskill, /massliquid, /massmod\n"
                + "[chat] Kill entity → confirm → all same type killed! /masskill undo to respawn.\n"
                + "[chat] Use empty bucket on water/lava → confirm → all drained! /massliquid undo to restore.\n"
                + "[chat] ━━━ ⚡ OBLITERATOR Help ⚡ ━━━\n"), out);
        assertTrue(out.endsWith("[chat] Run any with 'help' for details.\n"), out);
    }

    @Test
    void reloadTakesAHandEditAndAnUnreadableFileFallsBackToDefaultsAndIsWrittenAgain() throws Exception {
        Server.run("/massbreak radius 7");
        BufferedReader input = new BufferedReader(new StringReader(
                "/massmod reload\n/massbreak radius\n/massmod reload\n/massbreak radius\n/masskill radius\n")) {
            private int reloads;

            @Override
            public String readLine() throws IOException {
                String line = super.readLine();
                if ("/massmod reload".equals(line) && reloads++ == 0) {
                    Files.writeString(Server.CONFIG_FILE, Server.config().replace("\"blockRadius\": 7,", "\"blockRadius\": 42,"));
                } else if ("/massmod reload".equals(line)) {
                    Files.writeString(Server.CONFIG_FILE, "{ \"blockRadius\": 3, \"entityRadius\": oops");
                }
                return line;
            }
        };
        String out = Server.runWithConfig(input);

        assertTrue(out.contains("[chat] ✔ Config reloaded!\n[chat] Block radius: 42\n"
                + "[chat] ✔ Config reloaded!\n[chat] Block radius: 100\n[chat] Entity radius: 100\n"), out);
        assertTrue(Server.config().startsWith("{\n  \"enabled\": true,"), Server.config());
        assertTrue(Server.config().contains("\"blockRadius\": 100,"), Server.config());
    }

    /** 8 stone, 9 water sources, 4 cows, an empty bucket in hand. */
    private static String[] inWorld(String... lines) {
        return Stream.concat(Stream.of("fill 1 60 1 2 61 2 minecraft:stone", "fill 10 60 10 12 60 12 minecraft:water",
                "summon minecraft:cow 1 64 1", "summon minecraft:cow 2 64 2", "summon minecraft:cow 3 64 3",
                "summon minecraft:cow 4 64 4", "hold minecraft:bucket"), Stream.of(lines)).toArray(String[]::new);
    }

    @Test
    void belowLevelTwoNoCommandRunsAndTheOperatorAndCreativeFlagsStartNothing() throws Exception {
        String out = Server.run(inWorld(
                "op 1", "/massbreak status", "/masskill status", "/massliquid status", "/massmod status",
                "break 1 60 1", "kill minecraft:cow", "use 10 60 10",
                "op 4", "/massmod active", "/massmod creative true",
                "break 1 60 2", "kill minecraft:cow", "use 10 60 10", "/massmod active",
                // Neither flag in the way: a level 1 player in creative starts all three.
                "/massmod operator false", "op 1", "gamemode creative",
                "break 2 60 1", "kill minecraft:cow", "use 10 60 10", "op 4", "/massmod active"));

        assertEquals(4, out.split("\\[error] Unknown or incomplete command\n", -1).length - 1, out);
        assertEquals(2, out.split("\\[chat] No active operations.\n", -1).length - 1, out);
        assertTrue(out.endsWith("[chat] ━━━ Active (3) ━━━\n[chat]   Pending: Stone (6 blocks)\n"
                + "[chat]   Pending: Cow (2 entities)\n[chat]   Pending: Water (9 blocks)\n"
                + "[chat] Use /massmod cancel to stop all.\n"), out);
    }

    @Test
    void globalSwitchStopsAllThreeEventJobsUntilEnable() throws Exception {
        String out = Server.run(inWorld("/massmod disable",
                "break 1 60 1", "kill minecraft:cow", "use 10 60 10", "tick", "hold minecraft:water_bucket", "tick",
                "/massmod active", "/massmod enable", "hold minecraft:bucket",
                "break 1 60 2", "kill minecraft:cow", "use 10 60 10", "/massmod active",
                "/massmod cancel", "/massmod active", "/massmod cancel"));

        assertTrue(out.contains("[chat] ✖ Entire mod DISABLED\n[chat] No active operations.\n[chat] ✔ Entire mod ENABLED\n"), out);
        assertTrue(out.contains("[chat] ━━━ Active (3) ━━━\n[chat]   Pending: Stone (7 blocks)\n"
                + "[chat]   Pending: Cow (3 entities)\n[chat]   Pending: Water (9 blocks)\n"
                + "[chat] Use /massmod cancel to stop all.\n[chat] ✖ Cancelled 3 operation(s)!\n"
                + "[chat]   ⛏ Block: 1\n[chat]   ☠ Entity: 1\n[chat]   🌊 Liquid: 1\n"
                + "[chat] No active operations.\n[chat] No active operations.\n"), out);
    }

    @Test
    void cancelStopsRunningWorkOfEveryKindAndActiveListsIt() throws Exception {
        List<String> lines = new ArrayList<>(List.of("fill -5 55 -5 5 63 5 minecraft:stone",
                "fill 10 60 10 20 61 20 minecraft:water", "/massbreak pertick 100", "/masskill pertick 10",
                "/massliquid pertick 100", "hold minecraft:bucket"));
        lines.addAll(Collections.nCopies(14, "summon minecraft:cow 3 64 0"));
        lines.addAll(List.of("break 1 61 1", "break 1 62 1", "kill minecraft:cow", "kill minecraft:cow",
                "use 10 61 10", "use 10 61 11", "tick", "/massmod active", "/massmod cancel", "tick 20",
                "count minecraft:stone", "count minecraft:water", "entities", "/massmod active"));
        String out = Server.run(lines.toArray(String[]::new));

        assertTrue(out.contains("[chat] ━━━ Active (3) ━━━\n[chat]   ⛏ Breaking Stone (9%)\n"
                + "[chat]   ☠ Killing Cow (76%)\n[chat]   🌊 Draining Water (41%)\n"
                + "[chat] Use /massmod cancel to stop all.\n[chat] ✖ Cancelled 3 operation(s)!\n"
                + "[chat]   ⛏ Block: 1\n[chat]   ☠ Entity: 1\n[chat]   🌊 Liquid: 1\n"
                + "minecraft:stone: 987\nminecraft:water: 142\nminecraft:cow x3\nminecraft:player x1\n"
                + "[chat] No active operations.\n"), out);
    }
}
