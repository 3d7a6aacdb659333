package com.evtetor.event;

import static com.evtetor.Play.has;
import static com.evtetor.Play.lacks;

import com.evtetor.Play;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GameEventsTest {
    @TempDir
    static Path dir;
    static Play play;
    /** Steve joins first, so he is the player this process's client plays. */
    static String joined;

    @BeforeAll
    static void boot() throws Exception {
        // A record from an earlier session: Steve was rebirth 7 under an old name, with one lock.
        UUID steve = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
        Path players = dir.resolve("world/evtetor/players");
        Files.createDirectories(players);
        Files.writeString(players.resolve(steve + ".json"), """
                {"name": "Stevie", "prestigeLevel": 7, "lockedSkills": ["tensura:great_sage"], "adoptedTensuraLocks": true}""");
        play = Play.boot(dir, """
                {"configVersion": 1, "bossesByPrestige": {"8": ["minecraft:wither", "tensura:orc_lord"], "9": ["minecraft:ender_dragon"]},
                 "resetBossKillsOnPrestige": false}""");
        joined = play.run("join Steve op4", "tensura", "api");
    }

    @Test
    void joiningKeepsTheNameAndSyncsCounterLocksAndClient() throws Exception {
        String out = joined;
        // counter 7 = level; lock slots at 7 = 3, of which Tensura's rule (3 per lock) already grants 2
        has(out, "[packet] evtetor:sync -> Steve", "reset counter 7, bonus lock slots 1, locked [tensura:great_sage]",
                "levelOf(client Steve) = 7", "syncedResetCounter(Steve) = 7");
        UUID steve = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
        has(Files.readString(dir.resolve("world/evtetor/players/" + steve + ".json")), "\"name\": \"Steve\"");
    }

    @Test
    void configuredBossKillsAreRecordedOnce() {
        play.run("join Kate op", "/rebirth set Kate 7");
        has(play.run("kill minecraft:wither"), "Boss slain: Wither (1/2 for ✯ 8)");
        lacks(play.run("kill minecraft:wither", "kill minecraft:zombie"), "Boss slain");
        // a boss of a later level is kept for then, without progress
        String later = play.run("kill minecraft:ender_dragon");
        has(later, "Boss slain: Ender Dragon");
        lacks(later, "for ✯");
        has(play.run("/rebirth"), "✔ Slay Wither", "✘ Slay Orc Lord");
    }

    @Test
    void publicCallsForCompanionMods() {
        has(play.run("join Lee", "as Steve", "/rebirth set Lee 2", "as Lee", "api"), "levelOf(server Lee) = 2",
                "questCoinBonus(Lee, 1000) = 100", "syncedResetCounter(Lee) = 2");
    }
}
