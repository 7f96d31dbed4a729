/*
 * Starts a server on the default config and checks the mod's start-up lines, one status line, and
 * the parser error for a radius of 0.
 */
package com.welletra;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void hostStartsTheModFromItsManifestAndRunsItsCommands() throws Exception {
        String out = Server.run("/massmod status", "/massbreak radius 0");

        assertTrue(out.startsWith("[Obliterator] Initializing...\n[Obliterator] Mod initialized!\n"), out);
        assertTrue(out.contains("[chat] ⚡ OBLITERATOR — Status ⚡\n"), out);
        assertTrue(out.contains("[chat]   ⛏ Blocks: ON | R=100\n"), out);
        assertTrue(out.contains("[error] Integer must not be less than 1, found 0\n"), out);
    }
}
