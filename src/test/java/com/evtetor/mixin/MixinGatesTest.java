/*
 * Boots one Play in a temporary folder with Steve joined at op level 4, then checks console output
 * of Tensura's reincarnation menu and of rebirth under different prestige.json contents. The
 * static folder and Play are shared by all tests, so bans, players, rebirth levels and game rules
 * carry over from one test into the next. Each test therefore writes its own config and sets
 * rebirth levels itself before reading a menu.
 */
package com.evtetor.mixin;

import static com.evtetor.Play.has;

import com.evtetor.Play;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mixins as the start weaves them into Tensura's classes. */
class MixinGatesTest {
    @TempDir
    static Path dir;
    static Play play;

    @BeforeAll
    static void boot() throws Exception {
        play = Play.boot(dir, null);
        play.run("join Steve op4");
    }

    private static void config(String json) throws Exception {
        // Files.writeString creates no folders, so config/evtetor must already exist under dir;
        // each call replaces the whole file.
        Files.writeString(dir.resolve("config/evtetor/prestige.json"), json);
        play.run("/rebirth reload");
    }

    @Test
    void startingUniquesFollowTheRebirthLevel() throws Exception {
        config("{\"configVersion\": 1}");
        // With default settings at rebirth 0, both rolls must offer the same four uniques.
        has(play.run("as Steve", "/rebirth set Steve 0", "menu"),
                "server Steve uniques: [tensura:fighter, tensura:healer, tensura:analyst, tensura:sniper]",
                "server Steve uniques, second roll: [tensura:fighter, tensura:healer, tensura:analyst, tensura:sniper]");
        // The ban comes before this menu; the expected level-1 offer is the level-0 four plus
        // tensura:berserker, without tensura:guardian.
        has(play.run("/rebirth set Steve 1", "ban tensura:guardian", "menu"),
                "server Steve uniques: [tensura:fighter, tensura:healer, tensura:analyst, tensura:sniper, tensura:berserker]");
        String full = "server Steve uniques: [tensura:great_sage, tensura:fighter, tensura:guardian, tensura:healer, tensura:analyst, "
                + "tensura:sniper, tensura:berserker, tensura:predator, tensura:gluttony]";
        // nothing left after the filter: Tensura's own offer
        config("{\"configVersion\": 1, \"startingUniquesByPrestige\": {\"0\": [\"tensura:nothing_here\"]}}");
        has(play.run("menu"), full);
        // With gateStartingUniques off, the offer must be the same full list as when the filter
        // left nothing.
        config("{\"configVersion\": 1, \"gateStartingUniques\": false}");
        has(play.run("menu"), full);
    }

    @Test
    void racePoolsFollowTheRebirthLevelOnBothSides() throws Exception {
        config("{\"configVersion\": 1, \"gateRaces\": true, \"racesByPrestige\": {\"2\": [\"tensura:goblin\", \"tensura:orc\"]}}");
        // Each check names both server and client lines, so the race gate must reach the client
        // player too.
        has(play.run("as Steve", "/rebirth set Steve 0", "menu"), "server Steve races: [tensura:human, tensura:slime]",
                "server Steve random races: [tensura:human, tensura:slime]", "client Steve races: [tensura:human, tensura:slime]",
                "client Steve random races: [tensura:human, tensura:slime]");
        // The expected rebirth-2 lists put goblin between human and slime and orc last, so the
        // expected lines fix the order as well as the contents.
        has(play.run("/rebirth set Steve 2", "menu"),
                "server Steve races: [tensura:human, tensura:goblin, tensura:slime, tensura:orc]",
                "client Steve races: [tensura:human, tensura:goblin, tensura:slime, tensura:orc]",
                "client Steve random races: [tensura:human, tensura:goblin, tensura:slime, tensura:orc]");
        config("{\"configVersion\": 1, \"gateRaces\": false, \"racesByPrestige\": {\"2\": [\"tensura:goblin\"]}}");
        // With gateRaces off, goblin shows at rebirth 0; the expected client random list still has
        // orc, while the server race list does not.
        has(play.run("/rebirth set Steve 0", "menu"), "server Steve races: [tensura:human, tensura:goblin, tensura:slime]",
                "client Steve random races: [tensura:human, tensura:goblin, tensura:slime, tensura:orc]");
        // the mod off: no gate on either side
        config("{\"configVersion\": 1, \"enabled\": false, \"gateRaces\": true, \"racesByPrestige\": {\"0\": [\"tensura:orc\"]}}");
        // The server list matches the ungated one above, so the level-0 orc rule does nothing
        // while enabled is false.
        has(play.run("menu"), "server Steve races: [tensura:human, tensura:goblin, tensura:slime]",
                "client Steve races: [tensura:human, tensura:goblin, tensura:slime]");
    }

    @Test
    void skillLockLimitSurvivesARuleOfZero() throws Exception {
        config("{\"configVersion\": 1, \"enableEchoes\": false, \"baseEpRequirement\": 1}");
        // rebirth 4: two lock slots, one of them from Tensura's rule (counter 4 / 3 per lock), one bonus
        String locks = "/rebirth lock tensura:great_sage";
        play.run("join Ann op4", "/rebirth set Ann 4", "learn tensura:great_sage", "learn tensura:guardian", locks,
                "/rebirth lock tensura:guardian", "gamerule resetPerSkillLock 3", "/rebirth");
        // Both locks must stay after Ann's confirm; the world-wide game rule is changed only after
        // this, for Bo.
        has(play.run("/rebirth confirm", "tensura"), "reached!", "locked [tensura:great_sage, tensura:guardian]");
        // a rule of 0: Tensura's division is skipped and only the bonus count of locks is kept, the first ones
        play.run("join Bo op4", "/rebirth set Bo 4", "learn tensura:great_sage", "learn tensura:guardian", locks,
                "/rebirth lock tensura:guardian", "gamerule resetPerSkillLock 0", "/rebirth");
        // Bo reaching rebirth 5 from 4 shows that the rule of 0 does not block the confirm, and
        // great_sage, locked first, is the one kept.
        has(play.run("/rebirth confirm", "tensura"), "Tensura ReRebirth 5 reached!", "locked [tensura:great_sage]");
    }
}
