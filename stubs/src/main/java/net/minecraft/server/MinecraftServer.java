// Stand-in for Minecraft 1.21.1: the server, with one world and one player (who starts at
// 0 64 0 with permission level 4, in survival). The console in standin.Console drives its ticks.
package net.minecraft.server;

import java.util.List;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3218 world = new class_3218(this, 0L);
    private final class_3222 player = new class_3222(world);
    private final class_3324 playerManager = new class_3324(List.of(player));
    private int ticks;

    public MinecraftServer() {
        player.method_5808(0, 64, 0, 0, 0);
        world.method_8649(player);
    }

    /** getTicks */
    public int method_3780() {
        return ticks;
    }

    /** getPlayerManager */
    public class_3324 method_3760() {
        return playerManager;
    }

    /** Host side: advances the tick counter by one. */
    public void tick() {
        ticks++;
    }

    /** Host side. */
    public class_3218 getWorld() {
        return world;
    }

    /** Host side: the one player. */
    public class_3222 getPlayer() {
        return player;
    }
}
