package com.evtetor.mixin;

import io.github.manasmods.tensura.storage.player.ITensuraPlayer;
import io.github.manasmods.tensura.storage.player.TensuraPlayerStorage;
import io.github.manasmods.tensura.world.TensuraGameRules;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Guards {@code limitLockedSkills} against a divide by zero when the per-skill-lock
 * game rule is 0 or below: in that case the original is skipped and the player
 * keeps at most their bonus skill lock count of locked skills (none if they have no bonus).
 */
@Mixin(value = TensuraPlayerStorage.class, remap = false)
public abstract class TensuraPlayerStorageMixin {

    @Inject(method = "limitLockedSkills", at = @At("HEAD"), cancellable = true, require = 0)
    private void evtetor$avoidSkillLockDivideByZero(Level level, CallbackInfo ci) {
        int perLock = level.getGameRules().getInt(TensuraGameRules.RESET_PER_SKILL_LOCK);
        // A positive rule leaves the original method to run unchanged.
        if (perLock > 0) {
            return;
        }

        ITensuraPlayer playerData = (ITensuraPlayer) this;
        int bonusSlots = playerData.getBonusSkillLock();
        if (bonusSlots <= 0) {
            playerData.clearLockedSkills();
        } else {
            List<ResourceLocation> lockedSkills = playerData.getLockedSkills();
            // Trims from the end, keeping the earliest entries: 5 locked skills with 2 bonus slots
            // leaves the first 2.
            while (lockedSkills.size() > bonusSlots) {
                lockedSkills.removeLast();
            }
        }
        // Cancelling skips the original, whose division by the rule value would fail at 0.
        ci.cancel();
    }
}
