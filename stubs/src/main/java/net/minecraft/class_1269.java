// Stand-in for Minecraft 1.21.1 (intermediary names): ActionResult.
package net.minecraft;

public enum class_1269 {
    /** PASS */ field_5811,
    /** SUCCESS */ field_5812
}
