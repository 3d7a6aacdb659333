// Stand-in for Minecraft's SoundEvents constants that the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent PLAYER_HURT = of("entity.player.hurt");
    public static final SoundEvent PLAYER_DEATH = of("entity.player.death");
    public static final SoundEvent STONE_STEP = of("block.stone.step");
    public static final SoundEvent GENERIC_HURT = of("entity.generic.hurt");
    public static final SoundEvent GENERIC_DEATH = of("entity.generic.death");

    private SoundEvents() {
    }

    /**
     * Builds only the id, whereas the game's constants are also registered.
     */
    private static SoundEvent of(String name) {
        return new SoundEvent(ResourceLocation.withDefaultNamespace(name));
    }
}
