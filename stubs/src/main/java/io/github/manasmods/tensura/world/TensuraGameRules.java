// Stand-in for Tensura's game rules (Tensura): resets needed per skill-lock slot.
package io.github.manasmods.tensura.world;

import net.minecraft.world.level.GameRules;

public final class TensuraGameRules {
    public static final GameRules.Key<GameRules.IntegerValue> RESET_PER_SKILL_LOCK =
            GameRules.register("resetPerSkillLock", 3);

    private TensuraGameRules() {
    }
}
