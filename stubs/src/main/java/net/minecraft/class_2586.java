// Stand-in for Minecraft 1.21.1 (intermediary names): BlockEntity. The stand-in world has none.
package net.minecraft;

public class class_2586 {
}
