/*
 * Runs the /rebirth command tree as console lines on one shared game: status, arming and
 * confirming a rebirth, skill locks with tab completion, and the op-only commands. The boot config
 * sets a 1,000 EP base, a flat 100 coin fee, a 40 coin reward and one boss for ✯ 1. It also sets
 * skill resets, plus reset, reward and announce commands that use the %player% and %level%
 * placeholders. Players joined in one test stay in the world for the others.
 */
package com.evtetor.command;

import static com.evtetor.Play.has;
import static com.evtetor.Play.lacks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtetor.Play;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RebirthCommandsTest {
    @TempDir
    static Path dir;
    static Play play;

    @BeforeAll
    static void boot() throws Exception {
        // The reset command sets the counter to 9 and the reward command clears the echo
        // requirement, and both show up when Steve confirms.
        play = Play.boot(dir, """
                {"configVersion": 1, "baseEpRequirement": 1000, "baseCoinCost": 100, "coinCostMultiplier": 1,
                 "baseRewardCoins": 40, "rewardCoinsMultiplier": 1, "bossesByPrestige": {"1": ["minecraft:wither"]},
                 "firstLockAtRebirth": 0, "resetMode": "skills",
                 "resetCommands": ["rebirth counter %player% 9"],
                 "rewardCommands": ["rebirth clear %player% echo"], "announceMessage": "&e%player% reached %level%"}""");
    }

    @Test
    void statusArmsAndConfirmRebirths() {
        // A confirm before any /rebirth has nothing armed; the status then shows the 100 fee
        // against 150 coins and the unslain Wither.
        has(play.run("join Steve op4", "learn tensura:great_sage", "learn tensura:fighter", "ep 5000", "coins 150",
                "/rebirth confirm", "/rebirth"), "Nothing to confirm", "Coin fee: ✦ 100 (you have 150)", "✘ Slay Wither",
                "Bosses still to slay: Wither");
        has(play.run("/rebirth lock tensura:great_sage", "kill minecraft:wither", "/rebirth"),
                "Locked Great Sage", "Boss slain: Wither (1/1 for ✯ 1)", "You are eligible!");
        // coins 0 reports the balance it replaces: 150 - 100 fee + 40 reward = 90. The empty purse
        // then makes the next fee unaffordable.
        String out = play.run("/rebirth confirm", "coins 0", "api", "/rebirth lock tensura:fighter", "/rebirth", "/rebirth locks",
                "tensura");
        has(out, "+✦ 40", "cleared your echo requirement", "Tensura ReRebirth 1 reached!", "[broadcast -> Steve] Steve reached 1",
                "[packet] evtetor:sync -> Steve", "Steve has 90 coins", "levelOf(server Steve) = 1",
                // resetMode skills: the unlocked skill is gone, the locked one stays
                "You don't have that skill.", "- Great Sage", "✘ Slay Wither", "You can't afford the ✦ 100 fee.",
                "reset counter 9,");
        // the reset command ran at op 4 without telling the player
        lacks(out, "reset counter is now 9");
    }

    @Test
    void lockUnlockAndCompletion() {
        play.run("join Alex op", "learn tensura:guardian", "learn tensura:magic_sense");
        // Completion offers guardian both for gu and for an empty prefix, but never magic_sense,
        // which is not a unique skill.
        has(play.run("complete /rebirth lock gu", "complete /rebirth lock "), "Suggestions: tensura:guardian");
        lacks(play.run("complete /rebirth lock "), "magic_sense");
        // The lock attempts hit each refusal in turn: wrong type, a skill not owned, a lock that
        // succeeds, then a duplicate.
        has(play.run("/rebirth lock tensura:magic_sense", "/rebirth lock tensura:nope", "/rebirth lock tensura:guardian",
                        "/rebirth lock tensura:guardian", "complete /rebirth unlock "),
                "Only these skill types can be locked here: unique", "You don't have that skill.", "Locked Guardian",
                "That skill is already locked.", "Suggestions: tensura:guardian");
        has(play.run("/rebirth unlock tensura:guardian", "/rebirth unlock tensura:guardian", "/rebirth locks"),
                "Unlocked Guardian", "That skill isn't locked.", "None - lock one with /rebirth lock <skill>");
    }

    @Test
    void opCommands() {
        play.run("join Ops op4", "join Pat");
        String refused = play.run("/rebirth set Ops 2", "/rebirth get Ops", "/rebirth counter Ops 3", "/rebirth echo Ops");
        // Split with limit -1 keeps a trailing empty piece, so a message at the very end still
        // counts; four messages mean all four commands were refused before the switch to Ops.
        assertEquals(4, refused.split("Incorrect argument for command", -1).length - 1, refused);
        // -1 fails the integer argument's minimum of 0, and an unknown name finds no player.
        has(play.run("as Ops", "/rebirth set Pat 3", "/rebirth set Pat -1", "/rebirth set Nobody 2", "/rebirth get Pat",
                        "/rebirth counter Pat 5", "/rebirth top"),
                "Pat is now rebirth ✯ 3", "[packet] evtetor:sync -> Pat", "Integer must not be less than 0", "No player was found",
                "Pat: rebirth ✯ 3", "reset counter is now 5", "#1 Pat - ✯ 3");
        // clear boss accepts only a boss still required and unslain for Pat; once Wither is
        // marked, all has nothing left to clear.
        has(play.run("complete /rebirth clear Pat boss wi", "/rebirth clear Pat boss minecraft:wither",
                        "/rebirth clear Pat boss minecraft:zombie", "/rebirth clear Pat all"),
                "Suggestions: minecraft:wither", "Marked Wither as slain for Pat", "minecraft:zombie is not an unslain required boss",
                "Nothing to clear for Pat");
        // complete forces the next rebirth, taking Pat from ✯ 3 to ✯ 4.
        has(play.run("/rebirth complete Pat", "/rebirth edit", "/rebirth reload"),
                "Forced Pat through their rebirth - now ✯ 4", "evtetor:open_editor -> Ops", "Reloaded config/evtetor/prestige.json");
    }
}
