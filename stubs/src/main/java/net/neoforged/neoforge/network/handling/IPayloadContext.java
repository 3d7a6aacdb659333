// Stand-in for IPayloadContext (NeoForge): who a payload came to/from and a way onto the main thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The server player who sent it (on the server), or the local client's player (on the client). */
    Player player();

    /** Runs the work on the main thread; this host has only one, so it runs now. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
