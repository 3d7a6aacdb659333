// Stand-in for Tensura's storage access (Tensura): existence and player data, kept per entity UUID.
package io.github.manasmods.tensura.storage;

import io.github.manasmods.tensura.storage.ep.ExistenceStorage;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.player.TensuraPlayerStorage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class TensuraStorages {
    private static final Map<UUID, IExistence> EXISTENCE = new ConcurrentHashMap<>();
    private static final Map<UUID, TensuraPlayerStorage> PLAYERS = new ConcurrentHashMap<>();

    private TensuraStorages() {
    }

    public static IExistence getExistenceFrom(Entity entity) {
        return EXISTENCE.computeIfAbsent(entity.getUUID(), id -> new ExistenceStorage());
    }

    public static TensuraPlayerStorage getPlayerDataFrom(Player player) {
        return PLAYERS.computeIfAbsent(player.getUUID(), id -> new TensuraPlayerStorage());
    }
}
