// Stand-in for Tensura's race registrations (Tensura): a few races in evolution chains.
package io.github.manasmods.tensura.registry.race;

import io.github.manasmods.manascore.race.api.ManasRace;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public final class TensuraRaces {
    public static final ResourceLocation HUMAN = ResourceLocation.fromNamespaceAndPath("tensura", "human");

    private TensuraRaces() {
    }

    public static void register(Registry<ManasRace> registry) {
        add(registry, "human", "enlightened_human");
        add(registry, "enlightened_human", "saint");
        add(registry, "saint");
        add(registry, "goblin", "hobgoblin");
        add(registry, "hobgoblin");
        add(registry, "slime", "demon_slime");
        add(registry, "demon_slime");
        add(registry, "orc", "high_orc");
        add(registry, "high_orc");
    }

    private static void add(Registry<ManasRace> registry, String path, String... next) {
        List<ResourceLocation> ids = new ArrayList<>();
        for (String n : next) ids.add(ResourceLocation.fromNamespaceAndPath("tensura", n));
        registry.register(ResourceLocation.fromNamespaceAndPath("tensura", path), new ManasRace(ids));
    }
}
