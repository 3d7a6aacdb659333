// Stand-in for ManasCore's RaceAPI (ManasCore): the race registry and per-entity race storage keyed by UUID.
package io.github.manasmods.manascore.race.api;

import io.github.manasmods.manascore.race.impl.RaceStorage;
import io.github.manasmods.tensura.registry.race.TensuraRaces;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class RaceAPI {
    public static final ResourceKey<Registry<ManasRace>> RACE_REGISTRY_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("manascore", "races"));
    private static final Map<UUID, RaceStorage> STORAGES = new ConcurrentHashMap<>();
    private static Registry<ManasRace> registry;

    private RaceAPI() {
    }

    /** The registry, filled with the Tensura races on first use. */
    public static synchronized Registry<ManasRace> getRaceRegistry() {
        if (registry == null) {
            registry = new Registry<>(RACE_REGISTRY_KEY);
            TensuraRaces.register(registry);
        }
        return registry;
    }

    public static RaceStorage getRaceFrom(Entity entity) {
        return STORAGES.computeIfAbsent(entity.getUUID(), id -> new RaceStorage());
    }
}
