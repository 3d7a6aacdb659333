// Stand-in for ManasCore's race storage (ManasCore): the one race an entity has, if any.
package io.github.manasmods.manascore.race.impl;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;

import java.util.Optional;

public class RaceStorage {
    private ManasRaceInstance race;

    public synchronized Optional<ManasRaceInstance> getRace() {
        return Optional.ofNullable(race);
    }

    /** Sets the race; null clears it. */
    public synchronized void setRace(ManasRace race) {
        this.race = race == null ? null : new ManasRaceInstance(race);
    }
}
