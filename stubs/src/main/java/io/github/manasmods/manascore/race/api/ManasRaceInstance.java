// Stand-in for ManasCore's ManasRaceInstance (ManasCore): the race an entity currently is.
package io.github.manasmods.manascore.race.api;

import net.minecraft.resources.ResourceLocation;

public class ManasRaceInstance {
    private final ManasRace race;

    public ManasRaceInstance(ManasRace race) {
        this.race = race;
    }

    public ManasRace getRace() {
        return race;
    }

    public ResourceLocation getRaceId() {
        return race.getRegistryName();
    }
}
