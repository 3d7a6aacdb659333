// Stand-in for ManasCore's ManasSkill (ManasCore): a registered skill that can be cast through an instance.
package io.github.manasmods.manascore.skill.api;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class ManasSkill {
    /** Damage dealt to the caster's target on a cast at 0 mastery; 0 for passive skills. */
    private final float power;

    public ManasSkill(float power) {
        this.power = power;
    }

    public ResourceLocation getRegistryName() {
        return SkillAPI.getSkillRegistry().getKey(this);
    }

    public Component getName() {
        ResourceLocation id = getRegistryName();
        return id == null ? Component.literal(getClass().getSimpleName())
                : Component.translatable("skill." + id.getNamespace() + "." + id.getPath());
    }

    public ManasSkillInstance createDefaultInstance() {
        return new ManasSkillInstance(this);
    }

    /** Whether the caster can pay for a cast; subclasses spend magicule or aura here. */
    protected boolean payCost(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    /**
     * Casts the skill: records the use (mastery +1) and, for an offensive skill cast by a mob with a
     * living target, hurts that target for power scaled by mastery (x1 at 0, x2 at max mastery).
     */
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!payCost(instance, entity)) return;
        instance.recordCast();
        if (power <= 0 || !(entity instanceof Mob mob) || !(mob.getTarget() instanceof LivingEntity target)) return;
        float damage = power * (1.0F + instance.getMastery() / (float) ManasSkillInstance.MAX_MASTERY);
        target.hurt(new DamageSource(entity, entity), damage);
    }
}
