// Stand-in for Minecraft's DamageSource: who dealt the damage directly and who caused it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSource {
    private final Entity directEntity;
    private final Entity causingEntity;

    /**
     * There is no damage type here; the game's sources always carry one.
     */
    public DamageSource(Entity directEntity, Entity causingEntity) {
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public static DamageSource playerAttack(Player player) {
        return new DamageSource(player, player);
    }

    public static DamageSource mobAttack(Entity mob) {
        return new DamageSource(mob, mob);
    }

    public Entity getEntity() {
        return causingEntity;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }
}
