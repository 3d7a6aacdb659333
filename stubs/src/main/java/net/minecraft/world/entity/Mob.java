// Stand-in for Minecraft's Mob: goals, a target it walks to and hits, persistence and sounds.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    private LivingEntity target;
    private int attackCooldown;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        if (!level.isClientSide) registerGoals();
    }

    protected void registerGoals() {
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public void setPersistenceRequired() {
        // This host never despawns mobs.
    }

    /** Picks a target, walks toward it and hits it once a second when in reach. */
    @Override
    public void aiStep() {
        if (level().isClientSide) return;
        targetSelector.tick();
        goalSelector.tick();
        if (target == null || !target.isAlive()) {
            target = null;
            return;
        }
        // Any mob with a live target walks to it and hits it every 20 ticks, even with no attack
        // goal. In the game, chasing and hitting come from goals such as a melee attack goal.
        double distance = distanceTo(target);
        if (distance > 2.0) {
            double step = Math.min(distance - 1.5, getAttributeValue(Attributes.MOVEMENT_SPEED));
            setPos(getX() + (target.getX() - getX()) / distance * step, getY(), getZ() + (target.getZ() - getZ()) / distance * step);
            if (tickCount % 10 == 0) playStepSound(new BlockPos((int) getX(), (int) getY() - 1, (int) getZ()), new BlockState("grass_block"));
        } else if (--attackCooldown <= 0) {
            attackCooldown = 20;
            doHurtTarget(target);
        }
    }

    public boolean doHurtTarget(Entity target) {
        return target.hurt(DamageSource.mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /** Sets the target to whoever hurt it, as a provoked mob does. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // The game's Mob does not retarget by itself when hurt, because there retaliation comes
        // from a hurt-by-target goal.
        if (hurt && source.getEntity() instanceof LivingEntity attacker && attacker != this) target = attacker;
        return hurt;
    }

    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    protected SoundEvent getAmbientSound() {
        return null;
    }

    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(state.getSoundType(level(), pos, this).getStepSound(), 0.15F, 1.0F);
    }
}
