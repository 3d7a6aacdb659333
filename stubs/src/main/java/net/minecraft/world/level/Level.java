// Stand-in for Minecraft's Level: which side it is on and its game rules.
package net.minecraft.world.level;

public class Level {
    public final boolean isClientSide;
    private final GameRules gameRules = new GameRules();

    public Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public GameRules getGameRules() {
        return gameRules;
    }
}
