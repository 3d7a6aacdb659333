// Stand-in for Tensura's Magic (Tensura): a spell that spends the caster's magicule on each cast.
package io.github.manasmods.tensura.ability.magic;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.world.entity.LivingEntity;

public class Magic extends ManasSkill {
    private final double magiculeCost;

    public Magic(float power, double magiculeCost) {
        super(power);
        this.magiculeCost = magiculeCost;
    }

    @Override
    protected boolean payCost(ManasSkillInstance instance, LivingEntity entity) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        if (existence.getMagicule() < magiculeCost) return false;
        existence.setMagicule(existence.getMagicule() - magiculeCost);
        return true;
    }
}
