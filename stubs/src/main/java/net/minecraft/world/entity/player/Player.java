// Stand-in for Minecraft's Player: a living entity with a game profile; a plain Player is the client's copy.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile profile;

    @SuppressWarnings("unchecked")
    public Player(Level level, GameProfile profile) {
        super((EntityType<? extends LivingEntity>) BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.withDefaultNamespace("player")), level);
        this.profile = profile;
        setUUID(profile.getId());
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    /** Ops on the server know their level; the client's copy has none of its own. */
    public boolean hasPermissions(int level) {
        return level <= 0;
    }
}
