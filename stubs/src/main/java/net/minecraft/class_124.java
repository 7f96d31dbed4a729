// Stand-in for Minecraft 1.21.1 (intermediary names): Formatting, the chat colours and styles.
// The stand-in console prints plain text, so a formatting changes nothing it shows.
package net.minecraft;

public enum class_124 {
    /** YELLOW */ field_1054,
    /** ITALIC */ field_1056,
    /** GREEN */ field_1060,
    /** RED */ field_1061,
    /** DARK_GRAY */ field_1063,
    /** GOLD */ field_1065,
    /** BOLD */ field_1067,
    /** WHITE */ field_1068,
    /** AQUA */ field_1075,
    /** LIGHT_PURPLE */ field_1076,
    /** DARK_RED */ field_1079,
    /** GRAY */ field_1080
}
