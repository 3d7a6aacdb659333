// Stand-in for Minecraft's NearestAttackableTargetGoal: picks the nearest living entity of a class within follow range.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    private final Mob mob;
    private final Class<T> targetType;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this.mob = mob;
        // mustSee is ignored, so targets are picked without any line-of-sight check. In the game,
        // setting it true requires the target to be seen.
        this.targetType = targetType;
    }

    @Override
    public void tick() {
        if (mob.getTarget() != null && mob.getTarget().isAlive() || !(mob.level() instanceof ServerLevel level)) return;
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        LivingEntity best = null;
        for (Entity e : level.getAllEntities()) {
            if (e == mob || !targetType.isInstance(e) || !e.isAlive() || mob.distanceTo(e) > range) continue;
            if (best == null || mob.distanceTo(e) < mob.distanceTo(best)) best = (LivingEntity) e;
        }
        mob.setTarget(best);
    }
}
