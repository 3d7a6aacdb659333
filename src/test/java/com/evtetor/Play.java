package com.evtetor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Launcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Boots the game the way the README's start does and plays console lines against it. */
public final class Play {
    private final Function<String, List<String>> game;
    public final Path dir;

    private Play(Path dir, Function<String, List<String>> game) {
        this.dir = dir;
        this.game = game;
    }

    /** configJson, when not null, is written to config/evtetor/prestige.json before the start. */
    public static Play boot(Path dir, String configJson) throws Exception {
        if (configJson != null) {
            Files.createDirectories(dir.resolve("config/evtetor"));
            Files.writeString(dir.resolve("config/evtetor/prestige.json"), configJson);
        }
        return new Play(dir, Launcher.boot(dir));
    }

    /** The class loader the booted game runs in, for calling its code the way the mod itself does. */
    public ClassLoader loader() {
        return game.getClass().getClassLoader();
    }

    /** Runs the lines; returns everything they printed, one line each. */
    public String run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(game.apply(line));
        return String.join("\n", out);
    }

    public static void has(String output, String... parts) {
        for (String part : parts) assertTrue(output.contains(part), () -> "missing <" + part + "> in:\n" + output);
    }

    public static void lacks(String output, String... parts) {
        for (String part : parts) assertTrue(!output.contains(part), () -> "unexpected <" + part + "> in:\n" + output);
    }
}
