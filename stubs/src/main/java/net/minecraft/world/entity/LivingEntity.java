// Stand-in for Minecraft's LivingEntity: health, attributes, hurting and dying (death posts LivingDeathEvent).
package net.minecraft.world.entity;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes;
    private float health;
    private boolean dead;
    public int deathTime;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type).createInstances();
        this.health = getMaxHealth();
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        // A missing attribute reads as 0 here, while the game's attribute map throws for an
        // attribute the entity lacks.
        return instance == null ? 0 : instance.getValue();
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(getMaxHealth(), health));
    }

    public boolean isDeadOrDying() {
        return health <= 0;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !isDeadOrDying();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isDeadOrDying() || amount <= 0) return false;
        // The full amount comes off health, with no armor reduction and no hurt cooldown between
        // hits. In the game, armor can lower damage and the invulnerability window can block it.
        setHealth(health - amount);
        playSound(isDeadOrDying() ? getDeathSound() : getHurtSound(source), 1.0F, 1.0F);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Posts the death event (a cancelled one keeps the entity dying without its drops); called once. */
    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
    }

    @Override
    public void tick() {
        super.tick();
        if (isDeadOrDying()) {
            // The body lies for a second, as in the game, then is gone.
            if (++deathTime >= 20) discard();
            return;
        }
        aiStep();
    }

    public void aiStep() {
    }

    public void swing(InteractionHand hand) {
        // This host shows no animation.
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.GENERIC_HURT;
    }

    protected SoundEvent getDeathSound() {
        return SoundEvents.GENERIC_DEATH;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
        CompoundTag bases = new CompoundTag();
        attributes.forEach((holder, instance) -> bases.putDouble(holder.value().getDescriptionId(), instance.getBaseValue()));
        tag.put("Attributes", bases);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        CompoundTag bases = tag.getCompound("Attributes");
        attributes.forEach((holder, instance) -> {
            if (bases.contains(holder.value().getDescriptionId())) instance.setBaseValue(bases.getDouble(holder.value().getDescriptionId()));
        });
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
    }
}
