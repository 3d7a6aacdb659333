/*
 * Drives the rebirth menu, its config editor, the mob, skill and race pickers and the Echo
 * renderer through console lines, then checks the printed screen dumps and the config file on
 * disk. The game is booted once in boot with a 1,000 EP base, a 100 coin fee, locks from rebirth
 * 0, skill resets and bosses for levels 1 and 2. It then joins three players and plays as Steve.
 * Every test shares that world, so EP, coins, learned skills, locks and saved config left by one
 * test are still there for the tests that run after it.
 */
package com.evtetor.client;

import static com.evtetor.Play.has;
import static com.evtetor.Play.lacks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtetor.Play;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client jobs, played on the client of Steve (the first to join); each test opens the screens it needs. */
class ClientJobsTest {
    @TempDir
    static Path dir;
    static Play play;

    @BeforeAll
    static void boot() throws Exception {
        // bossesByPrestige gives two bosses for ✯ 1 and one for ✯ 2; the Bosses tab and the
        // editor's level list are built from it.
        play = Play.boot(dir, """
                {"configVersion": 1, "baseEpRequirement": 1000, "baseCoinCost": 100, "firstLockAtRebirth": 0, "resetMode": "skills",
                 "bossesByPrestige": {"1": ["minecraft:wither", "tensura:ifrit"], "2": ["minecraft:ender_dragon"]}}""");
        // Steve joins first and with op4, which the Edit button and /rebirth edit need; Alex and
        // Pat are the other clients that the sync packets after a save go to.
        play.run("join Steve op4", "join Alex", "join Pat", "as Steve");
    }

    @Test
    void statusMenuTabOpensTheMenuAtItsOwnScale() {
        // guiscale 0 is the auto setting; the menu is expected at 640x360 in a 1920x1080 window, a
        // scale of 1920 / 640 = 3, while the auto scale returns to 4 after closing.
        has(play.run("guiscale 0", "window 1920 1080", "status", "screen"),
                "[Status - inactive]  |  [Tensura ReRebirth - requirements, pools & progress]  |  [Races]");
        // The tab click is expected both to send an action packet and to open RebirthScreen;
        // counting [Close] checks it opened exactly once.
        String menu = play.run("click Rebirth", "screen");
        has(menu, "Now open: RebirthScreen", "[packet] evtetor:action -> server from Steve", "RebirthScreen \"Rebirth\" 640x360");
        // one set of widgets, and the player's auto scale back once the menu closes
        assertEquals(2, menu.split("\\[Close]").length, menu);
        has(play.run("close", "window 1920 1080"), "No screen open", "GUI scale 4 (setting 0)");
    }

    @Test
    void menuSectionsSearchAndScroll() {
        // 5,000 EP against 1,000, 50 of the 100 coins and only Wither slain give ticks for EP and
        // Wither and crosses for the fee and Ifrit.
        has(play.run("ep 5000", "coins 50", "kill minecraft:wither", "window 1920 1080", "status", "click Rebirth", "screen"),
                "✯ Rebirth 0", "EP 5,000 / 1,000 for ✯ 1", "✔ Reach 1,000 EP", "✘ Pay ✦ 100 (have 50)", "✔ Slay Wither",
                "✘ Slay Ifrit", "Reward: bigger skill & race pools", "Resets: your skills");
        // ✯ 2 adds its one boss to the two of ✯ 1, giving 3 in total.
        has(play.run("click Bosses", "screen"), "✔ Wither", "✘ Ifrit", "✯ 2 adds (+1, 3 total)", "• Ender Dragon");
        // The search ignores case: DRAGON matches Ender Dragon and drops Wither from the list.
        String found = play.run("type search DRAGON", "screen");
        has(found, "{search: \"DRAGON\"}", "• Ender Dragon");
        lacks(found, "Wither");
        has(play.run("click Skill Pool", "screen"), "✯ 0 - your current pool (12)", "Fighter");
        // One -1 notch at 300,200 moves the pool list far enough that its header and Fighter leave
        // the view and tensura:chef enters it.
        String scrolled = play.run("scroll 300 200 -1", "screen");
        has(scrolled, "tensura:chef");
        lacks(scrolled, "your current pool", "Fighter");
    }

    @Test
    void skillLocksOnTheLocksTabAndTheSideBoard() throws Exception {
        // Three skills are learned, but Strength is expected to be left off the Locks tab.
        play.run("learn tensura:great_sage", "learn tensura:fighter", "learn tensura:strength", "window 1920 1080",
                "status", "click Rebirth");
        String tab = play.run("click Locks", "screen");
        has(tab, "Click a skill to lock:", "Great Sage", "Fighter");
        lacks(tab, "Strength");
        has(play.run("click Great Sage"), "Locked Great Sage", "[packet] evtetor:action -> server from Steve");
        // A 2560x1440 window scales to 854x480; at that width the locks move to a side board and
        // the Locks tab goes away. With one slot in use, no slots are left.
        String board = play.run("window 2560 1440", "screen");
        has(board, "854x480", "Skill Locks 1/1", "Locked - click to free:", "All slots used.");
        lacks(board, "[Locks");
        has(play.run("click Great Sage"), "Unlocked Great Sage");
        // ⚙ opens the slot setting; the saved maxLockSlots is read back from the file on disk, not
        // from a screen dump.
        has(play.run("click ⚙", "type maxLockSlots 2", "click Save locks"),
                "Config saved to prestige.json", "[packet] evtetor:action -> server from Steve");
        has(Files.readString(dir.resolve("config/evtetor/prestige.json")), "\"maxLockSlots\": 2");
    }

    @Test
    void configEditorSectionsAndBack() {
        // Edit shows because Steve is op4; the General tab dumps as inactive, which is how a
        // PixelButton draws the selected tab.
        has(play.run("status", "click Rebirth", "click Edit", "screen"), "Now open: RebirthEditorScreen", "[General - inactive]",
                "Max level (0 = unlimited)", "[Commands]");
        has(play.run("click Progression", "screen"), "Reset counter cap (0 = uncapped)");
        // The curve preview follows the typed value before any save: a 2,000 base shows level 1 at
        // 2.0k.
        has(play.run("click Curves", "type baseEpRequirement 2000", "screen"), "EP curve:      L1 2.0k");
        // + Level makes three levels and ◀ steps the view back to ✯ 2, which shows its Ender
        // Dragon.
        has(play.run("click Bosses", "click + Level", "click ◀", "screen"), "✯ 2 (3 levels)", "Ender Dragon (minecraft:ender_dragon)");
        // ✖ removes the shown boss and ✖ Level removes a level, leaving two levels and the view on
        // ✯ 1.
        has(play.run("click ✖", "click ✖ Level", "screen"), "✯ 1 (2 levels)", "Wither (minecraft:wither)");
        lacks(play.run("click Pools", "click ▼", "screen"), "Fighter (tensura:fighter)");
        // A +1 scroll brings back the Fighter entry that ▼ had moved out of view.
        has(play.run("scroll 300 150 1", "screen"), "Fighter (tensura:fighter)");
        has(play.run("click Echoes", "click Power", "screen"), "{echoPowerMultiplier: \"1\"}");
        has(play.run("click Bounty", "screen"), "Payouts per life (0 = ∞)");
        has(play.run("click Commands", "screen"), "Runs at permission 4 as the server.");
        // Back from an editor opened from the menu returns to RebirthScreen; from one opened by
        // /rebirth edit it closes the screen and sends no packet.
        has(play.run("click Back"), "Now open: RebirthScreen");
        has(play.run("/rebirth edit"), "evtetor:open_editor -> Steve");
        String back = play.run("click Back");
        has(back, "No screen open");
        lacks(back, "[packet]");
    }

    @Test
    void editorSaveIsClampedWrittenAndSynced() throws Exception {
        // Every typed value is out of range: maxLevel -5, confirmSeconds 1, a multiplier of 0, a
        // 500% chance and a health of 0.
        String saved = play.run("/rebirth edit", "type maxLevel -5", "type confirmSeconds 1", "click Curves",
                "type epRequirementMultiplier 0", "click Echoes", "type echoSpawnChancePercent 500",
                "click Power", "type echoBaseHealth 0", "click Save");
        // The save goes to the server as one action packet, the new config is synced to Alex and
        // Pat, and the editor closes.
        has(saved, "Config saved to prestige.json.", "[packet] evtetor:action -> server from Steve", "evtetor:sync -> Alex",
                "evtetor:sync -> Pat", "No screen open");
        // The values read back are clamped: -5 to 0, 1 to 5, 0 to 0.01, 500 to 100 and 0 to 1;
        // decimal fields are written as doubles, such as 1000.0.
        has(Files.readString(dir.resolve("config/evtetor/prestige.json")), "\"maxLevel\": 0,", "\"confirmSeconds\": 5\n",
                "\"baseEpRequirement\": 1000.0,", "\"epRequirementMultiplier\": 0.01,", "\"echoSpawnChancePercent\": 100.0,",
                "\"echoBaseHealth\": 1.0,");
        // The level-1 requirement shown after the save is still the 1,000 base.
        has(play.run("/rebirth"), "/ 1,000 needed for ✯ 1");
    }

    @Test
    void pickerAddsMobsAndRawIds() {
        // Wither and Ifrit, both already in the boss lists, are expected to be missing from the
        // mob picker.
        String mobs = play.run("/rebirth edit", "click Bosses", "click browse", "screen");
        has(mobs, "Pick a Mob - all mods", "Ender Dragon", "Zombie");
        lacks(mobs, "Wither", "Ifrit");
        has(play.run("type search drag", "click Ender Dragon", "screen"),
                "Now open: RebirthEditorScreen", "Ender Dragon (minecraft:ender_dragon)");
        // A search that matches no mob offers to add the typed id as a raw id, lowercased from
        // Zzz:Boss to zzz:boss.
        has(play.run("click browse", "type search Zzz:Boss", "click Add \"zzz:boss\"", "screen"), "zzz:boss (zzz:boss)");
        play.run("click Back");
    }

    @Test
    void pickerTypeAndStageFilters() {
        // The first click on All types narrows the skill picker to Unique.
        String unique = play.run("/rebirth edit", "click Pools", "click browse", "click All types", "screen");
        has(unique, "[Unique]", "Great Sage", "Predator");
        lacks(unique, "Fighter", "Wisdom Lord", "Fire Bolt");
        String searched = play.run("type search gre", "screen");
        has(searched, "Great Sage");
        lacks(searched, "Predator");
        // An empty search clears the filter text, and each type click moves on to the next type,
        // from Unique through to Magic.
        String magic = play.run("type search", "click Unique", "click Ultimate", "click Common", "click Extra", "click Intrinsic",
                "click Resistance", "screen");
        has(magic, "[Magic]", "Fire Bolt");
        lacks(magic, "Aura Slash", "Magic Sense");
        has(play.run("click Magic", "screen"), "[Battlewill]", "Aura Slash");
        // The race picker's stage button steps the same way, from All stages to Starter, then
        // Middle evo, then the next stage.
        String starter = play.run("click Cancel", "click Races", "click + Level", "click browse", "click All stages", "screen");
        has(starter, "[Starter]", "Goblin", "Human", "Orc", "Slime");
        lacks(starter, "Hobgoblin", "Saint");
        String middle = play.run("click Starter", "screen");
        has(middle, "Enlightened Human");
        lacks(middle, "Goblin", "Saint");
        String max = play.run("click Middle evo", "screen");
        has(max, "Demon Slime", "High Orc", "Hobgoblin", "Saint");
        lacks(max, "Human");
        play.run("click Cancel", "click Back");
    }

    @Test
    void echoDrawnWithItsOwnersSkinAndModel() {
        // Completing both rebirths lets /rebirth echo summon an Echo for each; each is drawn with
        // its owner's skin, slim for Alex and wide for Pat.
        has(play.run("/rebirth complete Alex", "/rebirth complete Pat", "/rebirth echo Alex",
                        "/rebirth echo Pat", "render"),
                "Echo of Alex (✯0): texture minecraft:skins/alex, slim model PlayerModel (minecraft:player_slim#main)",
                "Echo of Pat (✯0): texture minecraft:skins/pat, wide model PlayerModel (minecraft:player#main)");
    }
}
