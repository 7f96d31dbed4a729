package com.welletra;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import standin.Console;

/**
 * Runs console lines through the stand-in server, which loads the mod from fabric.mod.json as the
 * host does, and returns everything printed. Every run uses the same config folder.
 */
final class Server {
    static final Path CONFIG_FILE = Path.of("target", "test-config", "mass-block-breaker.json").toAbsolutePath();

    static {
        System.setProperty(FabricLoader.CONFIG_DIR_PROPERTY, CONFIG_FILE.getParent().toString());
    }

    private Server() {
    }

    /** A new server on the default config. */
    static String run(String... lines) throws Exception {
        Files.deleteIfExists(CONFIG_FILE);
        return runWithConfig(lines);
    }

    /** A new server on whatever config file is there now. */
    static String runWithConfig(String... lines) throws Exception {
        return runWithConfig(new BufferedReader(new StringReader(String.join("\n", lines))));
    }

    /** A new server on whatever config file is there now, reading its console lines from input. */
    static String runWithConfig(BufferedReader input) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            new Console().run(input);
        } finally {
            System.setOut(original);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    static String config() throws IOException {
        return Files.readString(CONFIG_FILE);
    }

    /** The lines of first, then the rest. */
    static String[] concat(String[] first, String... rest) {
        String[] all = new String[first.length + rest.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(rest, 0, all, first.length, rest.length);
        return all;
    }
}
