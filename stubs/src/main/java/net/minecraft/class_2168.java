// Stand-in for Minecraft 1.21.1 (intermediary names): ServerCommandSource, a player running a
// command; feedback goes to that player's chat.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

public class class_2168 {
    private final class_3222 player;

    public class_2168(class_3222 player) {
        this.player = player;
    }

    /** hasPermissionLevel */
    public boolean method_9259(int level) {
        return player.method_5687(level);
    }

    /** sendFeedback */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        player.method_7353(feedback.get(), false);
    }

    /** getPlayerOrThrow */
    public class_3222 method_9207() throws CommandSyntaxException {
        return player;
    }
}
