// Stand-in for Minecraft's Level: which side it is on, its game rules and its random source.
package net.minecraft.world.level;

import net.minecraft.util.RandomSource;

public class Level {
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final GameRules gameRules = new GameRules();

    public Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public GameRules getGameRules() {
        return gameRules;
    }
}
