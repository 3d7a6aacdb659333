// Stand-in for ManasCore's ManasRace (ManasCore): a registered race and the races it evolves into.
package io.github.manasmods.manascore.race.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ManasRace {
    private final List<ResourceLocation> nextEvolutionIds;

    public ManasRace(List<ResourceLocation> nextEvolutionIds) {
        this.nextEvolutionIds = List.copyOf(nextEvolutionIds);
    }

    public ResourceLocation getRegistryName() {
        return RaceAPI.getRaceRegistry().getKey(this);
    }

    public Component getName() {
        ResourceLocation id = getRegistryName();
        return id == null ? Component.literal(getClass().getSimpleName())
                : Component.translatable("race." + id.getNamespace() + "." + id.getPath());
    }

    /** Registered races this one evolves into; player and level may be null (no per-player conditions here). */
    public List<ManasRace> getNextEvolutions(Player player, Level level) {
        List<ManasRace> next = new ArrayList<>();
        for (ResourceLocation id : nextEvolutionIds) {
            ManasRace race = RaceAPI.getRaceRegistry().get(id);
            if (race != null) next.add(race);
        }
        return next;
    }

    /** Registered races that evolve into this one. */
    public List<ManasRace> getPreviousEvolutions(Player player, Level level) {
        List<ManasRace> previous = new ArrayList<>();
        for (ManasRace race : RaceAPI.getRaceRegistry()) {
            if (race.getNextEvolutions(player, level).contains(this)) previous.add(race);
        }
        return previous;
    }
}
