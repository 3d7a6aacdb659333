// Stand-in for Tensura's reincarnation menu (Tensura): the starting-unique offer and the race pools of a new character.
package io.github.manasmods.tensura.menu;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

public class ReincarnationMenu {
    public static final Config CONFIG = new Config();

    public static final class Config {
        public final RaceSettings Races = new RaceSettings();
    }

    public static final class RaceSettings {
        /** Race ids offered on the race page (the random roll also reaches tensura:orc); the host may edit this. */
        public List<String> startingRaces = new ArrayList<>(List.of("tensura:human", "tensura:goblin", "tensura:slime"));
    }

    private final Player player;

    public ReincarnationMenu(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * The unique skills of {@code skills} (of the registry when that list is empty), in order. The second
     * roll moves the first roll's lead offer to the back and drops skills the player already knows.
     */
    public static List<ManasSkill> getReincarnationSkills(List<ManasSkill> skills, ServerLevel level,
                                                         boolean secondRoll, Player player) {
        List<ManasSkill> source = skills == null || skills.isEmpty()
                ? SkillAPI.getSkillRegistry().stream().toList() : skills;
        List<ManasSkill> offer = new ArrayList<>();
        for (ManasSkill skill : source) {
            if (skill instanceof Skill s && s.getType() == Skill.SkillType.UNIQUE && !offer.contains(skill)) {
                offer.add(skill);
            }
        }
        if (secondRoll && !offer.isEmpty()) {
            offer.add(offer.removeFirst());
            if (player != null) {
                offer.removeIf(skill -> SkillAPI.getSkillsFrom(player).getSkill(skill.getRegistryName()).isPresent());
            }
        }
        return offer;
    }

    /** Registered races named in CONFIG.Races.startingRaces, in that order. */
    public List<ManasRace> getRacePool() {
        List<ManasRace> pool = new ArrayList<>();
        for (String id : CONFIG.Races.startingRaces) {
            ResourceLocation rl = ResourceLocation.tryParse(id);
            ManasRace race = rl == null ? null : RaceAPI.getRaceRegistry().get(rl);
            if (race != null && !pool.contains(race)) pool.add(race);
        }
        return pool;
    }

    /** What a random roll may land on: every registered race that is not an evolution of another. */
    public List<ManasRace> getRandomRacePool() {
        List<ManasRace> pool = new ArrayList<>();
        for (ManasRace race : RaceAPI.getRaceRegistry()) {
            if (race.getPreviousEvolutions(player, player == null ? null : player.level()).isEmpty()) pool.add(race);
        }
        return pool;
    }
}
