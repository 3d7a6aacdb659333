// Stand-in for Minecraft's ServerPlayer: a logged-in player with a permission level and a chat.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, int permissionLevel) {
        super(level, profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public boolean hasPermissions(int level) {
        // The level is fixed at construction here; the game asks the server's op list each time.
        return permissionLevel >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        String name = getGameProfile().getName();
        return new CommandSourceStack(server, this, name, Component.literal(name), permissionLevel, false);
    }

    /** The player sees their health drop, and from whom. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        if (hurt) {
            server.out("[health -> " + getGameProfile().getName() + "] " + String.format("%.1f/%.1f (-%.1f", getHealth(), getMaxHealth(), amount)
                    + (source.getEntity() != null ? " from " + source.getEntity().getName().getString() : "") + ")");
        }
        return hurt;
    }

    @Override
    public void sendSystemMessage(Component message) {
        server.out("[chat -> " + getGameProfile().getName() + "] " + message.getString());
    }
}
