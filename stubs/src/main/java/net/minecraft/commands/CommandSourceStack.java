// Stand-in for CommandSourceStack (Minecraft): who runs a command, with what permission, and where its feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final String textName;
    private final Component displayName;
    private final int permission;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, Entity entity, String textName, Component displayName,
            int permission, boolean silent) {
        this.server = server;
        this.entity = entity;
        this.textName = textName;
        this.displayName = displayName;
        this.permission = permission;
        this.silent = silent;
    }

    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(server, entity, textName, displayName, level, silent);
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, entity, textName, displayName, permission, true);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean hasPermission(int level) {
        return permission >= level;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** Feedback to the source; with broadcastToAdmins also "[Name: text]" to every other online op. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (silent) return;
        String text = message.get().getString();
        server.out("[to " + textName + "] " + text);
        if (!broadcastToAdmins) return;
        for (ServerPlayer op : server.getPlayerList().getPlayers()) {
            // No game rule is checked here; Minecraft sends this only while sendCommandFeedback is
            // on.
            if (op != entity && op.hasPermissions(2)) {
                server.out("[to " + op.getGameProfile().getName() + "] [" + displayName.getString() + ": " + text + "]");
            }
        }
    }

    public void sendFailure(Component message) {
        if (!silent) server.out("[to " + textName + "] " + message.getString());
    }
}
