/*
 * Keeps one echo per owner in a static owner-to-echo map shared by tick and summonOwn. tick counts
 * server ticks and, once per configured interval, rolls a percentage chance for each online player
 * whose stored data has echoPending and no live echo. summonOwn applies the same checks with a
 * message for each refusal and spawns closer. spawnNear places, initialises and adds the entity,
 * then records it. The map lives only in memory, and hasLiveEcho removes entries whose echo is not
 * found alive in any loaded level.
 */
package com.evtetor.entity;

import com.evtetor.EvteTor;
import com.evtetor.config.RebirthConfigs;
import com.evtetor.data.PrestigeStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Periodically rolls a chance to spawn each online player's pending echo near them. The owner can
 * also summon their own echo. At most one tracked echo per player at a time.
 */
public final class EchoManager {

    /**
     * Not saved, so it starts empty after a restart; an entry is added only after a successful
     * spawn.
     */
    private static final Map<UUID, UUID> live = new HashMap<>();   // owner uuid -> echo uuid
    /**
     * One counter for all players, so every player is checked on the same tick.
     */
    private static int tickCounter = 0;

    private EchoManager() {}

    public static void tick(MinecraftServer server) {
        RebirthConfigs.PrestigeConfig cfg = RebirthConfigs.prestige();
        if (!cfg.enabled || !cfg.enableEchoes) return;

        // Minutes floored at 1, e.g. 5 minutes gives 6,000 ticks between checks.
        int interval = Math.max(1, cfg.echoSpawnCheckMinutes) * 20 * 60;
        if (++tickCounter < interval) return;
        tickCounter = 0;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PrestigeStore.Data data = PrestigeStore.get(server, player.getUUID());
            if (!data.echoPending || hasLiveEcho(player)) continue;
            // Passes when a roll in [0,100) is below the percent, e.g. 25 gives a 25% chance; 100
            // or more always passes and 0 or less never does.
            if (player.getRandom().nextDouble() * 100.0 >= cfg.echoSpawnChancePercent) continue;
            // Distance is 24 to 48 blocks.
            spawnNear(player, 24 + player.getRandom().nextInt(25));
        }
    }

    /** Summons the player's own echo now (if one is pending and config allows). */
    public static int summonOwn(ServerPlayer player) {
        RebirthConfigs.PrestigeConfig cfg = RebirthConfigs.prestige();
        if (!cfg.enabled || !cfg.enableEchoes) {
            player.sendSystemMessage(Component.literal("§cEchoes are disabled on this server."));
            return 0;
        }
        if (!cfg.allowEchoSummon) {
            player.sendSystemMessage(Component.literal("§cSummoning your echo is disabled - it finds you on its own."));
            return 0;
        }
        PrestigeStore.Data data = PrestigeStore.get(player.getServer(), player.getUUID());
        if (!data.echoPending) {
            player.sendSystemMessage(Component.literal("§7No echo haunts you right now."));
            return 0;
        }
        if (hasLiveEcho(player)) {
            player.sendSystemMessage(Component.literal("§cYour echo already walks the world - find it."));
            return 0;
        }
        // Spawns 10 to 16 blocks away; returns 1 on success and 0 otherwise, which can serve as a
        // command result.
        return spawnNear(player, 10 + player.getRandom().nextInt(7)) ? 1 : 0;
    }

    /** True if this owner's echo is still alive. Self-heals the cache if it was killed/unloaded. */
    private static boolean hasLiveEcho(ServerPlayer owner) {
        UUID echoId = live.get(owner.getUUID());
        if (echoId == null) return false;
        // Checks every loaded level, so an echo in another dimension still counts as live.
        for (ServerLevel lvl : owner.getServer().getAllLevels()) {
            Entity e = lvl.getEntity(echoId);
            if (e instanceof EchoEntity && e.isAlive()) return true;
        }
        live.remove(owner.getUUID());
        return false;
    }

    private static boolean spawnNear(ServerPlayer owner, int distance) {
        try {
            PrestigeStore.Data data = PrestigeStore.get(owner.getServer(), owner.getUUID());
            ServerLevel level = owner.serverLevel();

            // Pick a surface spot `distance` blocks away in a random direction.
            double ang = owner.getRandom().nextDouble() * Math.PI * 2.0;
            int rx = (int) Math.round(owner.getX() + Math.cos(ang) * distance);
            int rz = (int) Math.round(owner.getZ() + Math.sin(ang) * distance);
            // Top of the column, ignoring leaves; a column at or just above the minimum build
            // height has no ground and aborts the spawn.
            int ry = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, rx, rz);
            if (ry <= level.getMinBuildHeight() + 1) return false;

            EchoEntity echo = EvteTor.ECHO.get().create(level);
            if (echo == null) return false;
            // Placed and initialised before being added, so it enters the world with its stats,
            // name and boss bar already set.
            echo.moveTo(rx + 0.5, ry, rz + 0.5, owner.getRandom().nextFloat() * 360.0f, 0.0f);
            echo.initEcho(owner.getUUID(), data);
            level.addFreshEntity(echo);
            level.sendParticles(ParticleTypes.SOUL, rx + 0.5, ry + 1.5, rz + 0.5, 40, 0.6, 1.2, 0.6, 0.02);

            // Recorded only after the add, so an exception earlier leaves no stale entry.
            live.put(owner.getUUID(), echo.getUUID());
            owner.sendSystemMessage(Component.literal("§5§oYour past life stirs... §7the Echo of your ✯" + data.echoLife
                    + " self has appeared at §f" + new BlockPos(rx, ry, rz).toShortString() + "§7."));
            return true;
        } catch (Throwable t) {
            EvteTor.LOGGER.error("Failed to spawn echo for {}", owner.getGameProfile().getName(), t);
            return false;
        }
    }
}
