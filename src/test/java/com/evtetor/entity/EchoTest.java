/*
 * Plays the Echo of a past life in one world across three ordered tests: spawn, fighting, saving
 * and payout; a kill by another player; and despawning. The config makes every spawn roll succeed,
 * rolls every 2 minutes and despawns an Echo after 1 minute. It pays a flat 100 coins, capped at
 * 150, once per Echo, and gives 0.01 health per EP.
 */
package com.evtetor.entity;

import static com.evtetor.Play.has;
import static com.evtetor.Play.lacks;

import com.evtetor.Play;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** One world for all three, run in order: the spawn roll's tick counter is shared. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EchoTest {
    @TempDir
    static Path dir;
    static Play play;

    @BeforeAll
    static void boot() throws Exception {
        play = Play.boot(dir, """
                {"configVersion": 1, "baseEpRequirement": 1, "echoSpawnCheckMinutes": 2, "echoSpawnChancePercent": 100,
                 "echoDespawnMinutes": 1, "echoCoinBase": 100, "echoCoinPerEp": 0, "echoCoinMax": 150, "echoBountyPayouts": 1,
                 "echoHealthPerEp": 0.01, "echoSkillCastSeconds": 2, "baseRewardCoins": 0}""");
    }

    @Test
    @Order(1)
    void echoSpawnsFightsSurvivesSaveAndPaysItsOwner() {
        // A base requirement of 1 makes Steve eligible at once; confirming leaves his ✯ 0 Echo as
        // the next thing to slay.
        play.run("join Steve op4", "ep 200000", "learn tensura:fire_bolt", "/rebirth", "/rebirth confirm");
        has(play.run("/rebirth"), "Slay the Echo of your past life (✯ 0) first.");
        // the spawn roll runs once per echoSpawnCheckMinutes
        lacks(play.run("tick 2399"), "Your past life stirs");
        has(play.run("tick 1", "tick 60"), "Your past life stirs", "[bossbar -> Steve] shown: Echo of Steve (✯0)",
                // 150 + 200,000 EP x 0.01 = 2,150 true health behind a bar capped at 1,024
                "title: Echo of Steve (✯0) [2,150/2,150]");
        // 500 true damage scaled to the bar: 1024 - 500 x 1024 / 2150
        has(play.run("hit 500"), "Echo health 785.9/1024.0");
        // the snapshot's Fire Bolt is cast at its target
        has(play.run("tick 20"), "[health -> Steve]", "from Echo of Steve (✯0))", "[1,650/2,150] 76.7%");
        // The reload keeps the damage, so the restored bar still reads 1,650 of 2,150.
        has(play.run("save", "tick 1"), "Saved and reloaded 1 entities", "shown: Echo of Steve (✯0) [1,650/2,150] 76.7%");
        // echoCoinPerEp 0 leaves the flat 100, under the 150 cap; with baseRewardCoins 0 the
        // earlier confirm added nothing, so coins 0 reports exactly 100.
        has(play.run("hit 100000", "coins 0", "/rebirth"), "Echo felled! +✦ 100", "Your past life is at rest",
                "Steve has 100 coins", "You are eligible!");
    }

    @Test
    @Order(2)
    void echoSlainByAnotherPaysOnceAndFades() {
        // 5,000 EP clears the base of 1, so Sam rebirths at once and can summon his Echo on
        // demand.
        play.run("join Sam op4", "ep 5000", "/rebirth", "/rebirth confirm", "join Alex", "as Sam");
        has(play.run("/rebirth echo", "/rebirth echo"), "the Echo of your ✯0 self has appeared", "Your echo already walks the world");
        has(play.run("as Alex", "hit 100000", "coins 0"), "[chat -> Alex] [Tensura ReRebirth] Echo felled! +✦ 100",
                "[chat -> Sam] Your echo was destroyed by Alex... it will return.", "Alex has 100 coins");
        // echoBountyPayouts 1: Alex's kill spent the only payout, so Sam's own kill of the
        // returned Echo pays nothing.
        has(play.run("as Sam", "/rebirth echo", "hit 100000"), "this past life's bounty is already spent", "Your past life is at rest");
        has(play.run("/rebirth echo"), "No echo haunts you right now.");
    }

    @Test
    @Order(3)
    void echoFadesAfterItsDespawnTime() {
        // echoDespawnMinutes 1 is 1,200 ticks, after which Kim's bar is hidden and a new Echo can
        // be summoned.
        play.run("join Kim op4", "ep 5000", "/rebirth", "/rebirth confirm", "/rebirth echo");
        has(play.run("tick 1200"), "[bossbar -> Kim] hidden");
        has(play.run("/rebirth echo"), "the Echo of your ✯0 self has appeared");
    }
}
