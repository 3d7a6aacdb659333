// Stand-in for Tensura's reset scroll (Tensura): resets a player's race, skills, or everything.
package io.github.manasmods.tensura.item.misc;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.race.TensuraRaces;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.player.TensuraPlayerStorage;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public final class ResetScrollItem {
    private ResetScrollItem() {
    }

    /** Back to the human starting race. */
    public static void resetRace(ServerPlayer player) {
        RaceAPI.getRaceFrom(player).setRace(RaceAPI.getRaceRegistry().get(TensuraRaces.HUMAN));
    }

    /** Forgets every learned skill except those in the player's locked list. */
    public static void resetSkill(ServerPlayer player) {
        List<ResourceLocation> locked = TensuraStorages.getPlayerDataFrom(player).getLockedSkills();
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        for (ManasSkillInstance instance : skills.getLearnedSkills()) {
            ResourceLocation id = instance.getSkill().getRegistryName();
            if (!locked.contains(id)) skills.forgetSkill(id);
        }
    }

    /**
     * Race and skills, plus energy maxima back to their defaults, pools refilled, EP recomputed,
     * awakenings cleared; the reset counter goes up by one and the locks are trimmed to the new allowance.
     */
    public static void resetEverything(ServerPlayer player) {
        resetRace(player);
        resetSkill(player);
        double magicule = resetMax(player, TensuraAttributes.MAX_MAGICULE);
        double aura = resetMax(player, TensuraAttributes.MAX_AURA);
        double spiritual = resetMax(player, TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        existence.setMagicule(magicule);
        existence.setAura(aura);
        existence.setSpiritualHealth(spiritual);
        existence.setEP(magicule + aura);
        existence.setDemonLordSeed(false);
        existence.setTrueDemonLord(false);
        existence.setHeroEgg(false);
        existence.setTrueHero(false);
        TensuraPlayerStorage data = TensuraStorages.getPlayerDataFrom(player);
        data.setResetCounter(data.getResetCounter() + 1);
        data.limitLockedSkills(player.level());
        data.markDirty();
    }

    private static double resetMax(ServerPlayer player, Holder<Attribute> attribute) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) return attribute.value().getDefaultValue();
        instance.setBaseValue(attribute.value().getDefaultValue());
        return instance.getValue();
    }
}
