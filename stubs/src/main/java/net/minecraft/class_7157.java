// Stand-in for Minecraft 1.21.1 (intermediary names): CommandRegistryAccess.
package net.minecraft;

public class class_7157 {
}
