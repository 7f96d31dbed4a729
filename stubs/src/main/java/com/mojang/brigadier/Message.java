// Stand-in for Brigadier (com.mojang.brigadier): a text that a command shows.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
