// Stand-in for Minecraft's ServerLevel: a flat world holding entities, ticking them and tracking who sees them.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public class ServerLevel extends Level {
    /** Superflat: bedrock at -64, dirt, grass at -61, so things stand at -60. */
    public static final int SURFACE = -60;
    /** Players further away than this do not track an entity. */
    private static final double TRACKING_RANGE = 128;
    private final MinecraftServer server;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        return SURFACE;
    }

    public int getMinBuildHeight() {
        return -64;
    }

    public boolean addFreshEntity(Entity entity) {
        if (entities.containsKey(entity.getUUID())) return false;
        entities.put(entity.getUUID(), entity);
        return true;
    }

    public Entity getEntity(UUID id) {
        return entities.get(id);
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** Ticks every entity (players are ticked by their connection, not here), drops removed ones, updates tracking. */
    public void tickEntities() {
        for (Entity e : getAllEntities()) {
            if (!e.isRemoved() && !(e instanceof ServerPlayer)) e.tick();
            for (ServerPlayer p : players()) {
                boolean sees = !e.isRemoved() && e != p && !p.isRemoved() && e.distanceTo(p) <= TRACKING_RANGE;
                if (sees && e.seenBy.add(p)) e.startSeenByPlayer(p);
                if (!sees && e.seenBy.remove(p)) e.stopSeenByPlayer(p);
            }
            if (e.isRemoved()) {
                for (ServerPlayer p : new ArrayList<>(e.seenBy)) e.stopSeenByPlayer(p);
                e.seenBy.clear();
                entities.remove(e.getUUID());
            }
        }
    }

    /** Sends particles to the players within 32 blocks; returns how many got them. */
    public int sendParticles(ParticleOptions type, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        int seen = 0;
        for (ServerPlayer p : players()) {
            double ox = p.getX() - x, oy = p.getY() - y, oz = p.getZ() - z;
            if (ox * ox + oy * oy + oz * oz <= 32 * 32 * 3) seen++;
        }
        return seen;
    }
}
