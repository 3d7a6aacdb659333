// Stand-in for Minecraft's BlockState: the flat world's blocks only know their step sound.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public record BlockState(String block) {
    public SoundType getSoundType(Level level, BlockPos pos, Entity entity) {
        return new SoundType(SoundEvents.STONE_STEP);
    }

    public record SoundType(SoundEvent getStepSound) {
    }
}
