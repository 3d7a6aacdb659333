/*
 * Rewrites the return values of three reincarnation-menu methods. Each injection lets the original
 * list be built, then swaps in the prestige manager's filtered copy for the menu's player. With
 * require = 0, a missing target method is tolerated, and that list is then left unfiltered.
 */
package com.evtetor.mixin;

import com.evtetor.prestige.PrestigeManager;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.menu.ReincarnationMenu;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Filters the reincarnation menu's offer lists by rebirth state:
 * the starting-unique gate and the race pool/random race pool.
 */
@Mixin(value = ReincarnationMenu.class, remap = false)
public class ReincarnationGateMixin {

    @Inject(method = "getReincarnationSkills", at = @At("RETURN"), cancellable = true, require = 0)
    private static void evtetor$gateStartingUniques(List<ManasSkill> skills, ServerLevel level,
                                                      boolean secondRoll, Player player,
                                                      CallbackInfoReturnable<List<ManasSkill>> cir) {
        // The target is static and has no instance, so the player comes from the method's own
        // parameter list, whose order must match the target's signature.
        cir.setReturnValue(PrestigeManager.filterStartingUniques(player, cir.getReturnValue()));
    }

    @Inject(method = "getRacePool", at = @At("RETURN"), cancellable = true, require = 0)
    private void evtetor$gateRacePool(CallbackInfoReturnable<List<ManasRace>> cir) {
        // The double cast through Object reaches the target instance, whose getPlayer supplies the
        // player whose rebirth state drives the filter.
        ReincarnationMenu self = (ReincarnationMenu) (Object) this;
        cir.setReturnValue(PrestigeManager.filterRaces(self.getPlayer(), cir.getReturnValue()));
    }

    @Inject(method = "getRandomRacePool", at = @At("RETURN"), cancellable = true, require = 0)
    private void evtetor$gateRandomRacePool(CallbackInfoReturnable<List<ManasRace>> cir) {
        ReincarnationMenu self = (ReincarnationMenu) (Object) this;
        // The random pool is filtered the same way as the picker pool, so a race the filter drops
        // can't come from this pool either.
        cir.setReturnValue(PrestigeManager.filterRaces(self.getPlayer(), cir.getReturnValue()));
    }
}
