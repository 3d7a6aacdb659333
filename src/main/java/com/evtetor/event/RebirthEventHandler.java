/*
 * Hooks three server events. Each post-tick advances the echo manager. Each death credited to a
 * player passes the victim's entity-type id to the prestige manager. Each login refreshes the
 * stored name, settles lock slots and locks, then sends the joining player a full state packet.
 * The handler holds no state of its own; all of it lives in the prestige store and managers.
 */
package com.evtetor.event;

import com.evtetor.data.PrestigeStore;
import com.evtetor.entity.EchoManager;
import com.evtetor.network.RebirthSyncPacket;
import com.evtetor.prestige.PrestigeManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side event glue: ticking echoes, recording boss kills, and syncing
 * the mod state to players when they join.
 */
public class RebirthEventHandler {

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Runs once per server tick after that tick's work, so echoes see the world as the tick
        // left it.
        EchoManager.tick(event.getServer());
    }

    @SubscribeEvent
    public void onKill(LivingDeathEvent event) {
        // getEntity is the responsible entity, so a projectile fired by the player still credits
        // them; deaths with no player behind them stop here.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        // Skip kills dealt directly by another living entity on the player's behalf.
        if (event.getSource().getDirectEntity() instanceof LivingEntity direct
                && direct != player) return;
        ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType());
        if (type == null) return;
        PrestigeManager.recordBossKill(player, type);
    }

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Keep the stored name in step with the profile name.
        PrestigeStore.Data data = PrestigeStore.get(player.getServer(), player.getUUID());
        // A null stored name never equals the profile name, so the first login fills it in, and an
        // unchanged name skips the save.
        if (!player.getGameProfile().getName().equals(data.name)) {
            data.name = player.getGameProfile().getName();
            PrestigeStore.save(player.getUUID());
        }
        // Lock slots and locks are settled before the sync tag is built, so the packet carries
        // their results.
        PrestigeManager.syncLockSlots(player);
        PrestigeManager.mirrorLocks(player);
        PacketDistributor.sendToPlayer(player, new RebirthSyncPacket(PrestigeManager.buildSyncTag(player)));
    }
}
