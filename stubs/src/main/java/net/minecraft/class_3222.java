// Stand-in for Minecraft 1.21.1 (intermediary names): ServerPlayerEntity.
package net.minecraft;

public class class_3222 extends class_1657 {
    private boolean disconnected;

    public class_3222(class_1937 world) {
        super(class_7923.field_41177.method_10223(class_2960.method_12829("player")), world);
    }

    /** isDisconnected */
    public boolean method_14239() {
        return disconnected;
    }

    /** Host side: the player leaves the server. */
    public void disconnect() {
        disconnected = true;
    }
}
