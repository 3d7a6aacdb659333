// Stand-in for Tensura's Battlewill (Tensura): a martial art that spends the caster's aura on each use.
package io.github.manasmods.tensura.ability.battlewill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.world.entity.LivingEntity;

public class Battlewill extends ManasSkill {
    private final double auraCost;

    public Battlewill(float power, double auraCost) {
        super(power);
        this.auraCost = auraCost;
    }

    @Override
    protected boolean payCost(ManasSkillInstance instance, LivingEntity entity) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        if (existence.getAura() < auraCost) return false;
        existence.setAura(existence.getAura() - auraCost);
        return true;
    }
}
