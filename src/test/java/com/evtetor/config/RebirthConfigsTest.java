/*
 * Boots a game with no config and checks how prestige.json is created, reloaded, protected from
 * overwriting and migrated, parsing the file after each step. Each step rewrites either this file
 * or the legacy one and then runs /rebirth reload, so later steps depend on what earlier ones left
 * on disk.
 */
package com.evtetor.config;

import static com.evtetor.Play.has;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtetor.Play;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RebirthConfigsTest {
    @TempDir
    Path dir;

    /**
     * Rereads the file on every call, so it always shows the game's latest write.
     */
    private JsonObject written() throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("config/evtetor/prestige.json"))).getAsJsonObject();
    }

    /**
     * Creates the parent folders first, so the legacy config folder can be written as well.
     */
    private void write(String file, String json) throws Exception {
        Files.createDirectories(dir.resolve(file).getParent());
        Files.writeString(dir.resolve(file), json);
    }

    @Test
    void defaultsLegacyImportMigrationsAndReload() throws Exception {
        Play play = Play.boot(dir, null);
        has(play.run("join Steve op4", "/rebirth"), "needed for ✯ 1");
        // With no file present, the defaults are written out, including a 500,000 EP base.
        assertEquals(500000.0, written().get("baseEpRequirement").getAsDouble());
        assertEquals(1, written().get("configVersion").getAsInt());

        // /rebirth reload reads edits
        write("config/evtetor/prestige.json", "{\"configVersion\": 1, \"baseEpRequirement\": 1234}");
        has(play.run("/rebirth reload", "/rebirth"), "Reloaded config/evtetor/prestige.json", "/ 1,234 needed for ✯ 1");

        // a file that doesn't parse is left for the user to fix, not written over
        write("config/evtetor/prestige.json", "{\"baseEpRequirement\": 1234,");
        play.run("/rebirth reload");
        assertEquals("{\"baseEpRequirement\": 1234,", Files.readString(dir.resolve("config/evtetor/prestige.json")));

        // no config of our own: the legacy TensuraRestricted one is taken over, and migrated
        Files.delete(dir.resolve("config/evtetor/prestige.json"));
        // The flat list of five bosses, 1 for the first level and 2 more per level, becomes a:a
        // for ✯ 1, b:b and c:c for ✯ 2, and d:d and e:e for ✯ 3. The old list is left empty.
        write("config/tensurarestricted/prestige.json", """
                {"baseEpRequirement": 777, "echoMaxHealth": 5000, "echoMaxSkills": 4,
                 "requiredBosses": ["a:a", "b:b", "c:c", "d:d", "e:e"], "bossesForFirstPrestige": 1, "bossesAddedPerPrestige": 2}""");
        has(play.run("/rebirth reload", "/rebirth"), "/ 777 needed for ✯ 1");
        JsonObject cfg = written();
        assertEquals("{\"1\":[\"a:a\"],\"2\":[\"b:b\",\"c:c\"],\"3\":[\"d:d\",\"e:e\"]}", cfg.get("bossesByPrestige").toString());
        assertEquals(0, cfg.get("requiredBosses").getAsJsonArray().size());
        // before version 1 the Echo caps are lifted once
        assertEquals(0.0, cfg.get("echoMaxHealth").getAsDouble());
        assertEquals(0, cfg.get("echoMaxSkills").getAsInt());
        assertEquals(1, cfg.get("configVersion").getAsInt());

        // a version-1 file keeps a deliberate cap
        write("config/evtetor/prestige.json", "{\"configVersion\": 1, \"echoMaxHealth\": 900}");
        // The file already says version 1, so the migration that lifts the caps is skipped and 900
        // stays.
        play.run("/rebirth reload");
        assertEquals(900.0, written().get("echoMaxHealth").getAsDouble());
    }
}
