// Stand-in for Minecraft's MinecraftServer: one flat level, the player list, the commands, the world folder and what players see printed.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path runDir;
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final List<String> output = new ArrayList<>();

    public MinecraftServer(Path runDir) {
        this.runDir = runDir;
    }

    public Path getWorldPath(LevelResource resource) {
        return runDir.resolve("world").resolve(resource.id()).normalize();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Commands getCommands() {
        return commands;
    }

    /** One game tick: the level's entities, then ServerTickEvent.Post. */
    public void tickServer() {
        overworld.tickEntities();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Prints what a player would see (colour codes stripped) and keeps it for whoever reads output(). */
    public void out(String line) {
        String plain = line.replaceAll("\u00a7.", "");
        output.add(plain);
        System.out.println(plain);
    }

    public List<String> output() {
        return output;
    }
}
