// Stand-in for Minecraft's ServerBossEvent: a boss bar shown to a set of players; each change is printed for them.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player)) show("shown");
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) player.getServer().out("[bossbar -> " + player.getGameProfile().getName() + "] hidden");
    }

    @Override
    public void setName(Component name) {
        boolean changed = !name.getString().equals(this.name.getString());
        super.setName(name);
        if (changed) show("title");
    }

    @Override
    public void setProgress(float progress) {
        // Changes smaller than a thousandth print nothing here; the game sends an update for any
        // change of the value.
        boolean changed = Math.round(progress * 1000) != Math.round(this.progress * 1000);
        super.setProgress(progress);
        if (changed) show("progress");
    }

    private void show(String what) {
        if (players.isEmpty()) return;
        List<String> names = players.stream().map(p -> p.getGameProfile().getName()).toList();
        players.iterator().next().getServer().out("[bossbar -> " + String.join(", ", names) + "] " + what + ": "
                + name.getString() + " " + String.format("%.1f%%", progress * 100));
    }
}
