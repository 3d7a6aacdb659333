// Stand-in for PacketDistributor (NeoForge): sends payloads through their codecs between the server and the local client.
package net.neoforged.neoforge.network;

import com.mojang.logging.LogUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Unlike NeoForge, which writes payloads to network connections, this stub encodes and decodes
 * each one in memory and delivers it only between the local client and its server player.
 */
public final class PacketDistributor {
    private static final List<String> SENT = new ArrayList<>();
    private static UUID localServerPlayerId;
    private static Supplier<Player> localClientPlayer;
    private static Function<UUID, ServerPlayer> serverLookup;

    private PacketDistributor() {
    }

    /** Host hook: the local client plays as the server player with this id (null for none). */
    public static void setLocalClient(UUID serverPlayerId, Supplier<Player> clientPlayer,
            Function<UUID, ServerPlayer> serverPlayerLookup) {
        localServerPlayerId = serverPlayerId;
        localClientPlayer = clientPlayer;
        serverLookup = serverPlayerLookup;
    }

    /** Host hook: everything sent so far, as "payload id -> player name" or "payload id -> server from name". */
    public static List<String> sent() {
        return SENT;
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> registration = registration(payload, true);
        SENT.add(payload.type().id() + " -> " + player.getGameProfile().getName());
        CustomPacketPayload received = roundTrip(registration.codec(), payload);
        // Payloads to any other player are recorded and round-tripped but never handled, since no
        // client exists for them here.
        if (localServerPlayerId != null && localServerPlayerId.equals(player.getUUID())) {
            handle(registration, received, localClientPlayer.get());
        }
    }

    public static void sendToServer(CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> registration = registration(payload, false);
        if (localServerPlayerId == null) throw new IllegalStateException("No client connection to send " + payload.type().id());
        ServerPlayer sender = serverLookup.apply(localServerPlayerId);
        SENT.add(payload.type().id() + " -> server from " + (sender == null ? localServerPlayerId : sender.getGameProfile().getName()));
        CustomPacketPayload received = roundTrip(registration.codec(), payload);
        // A client whose player is not on the server has no connection for the payload to arrive on.
        if (sender != null) handle(registration, received, sender);
    }

    private static PayloadRegistrar.Registration<?> registration(CustomPacketPayload payload, boolean toClient) {
        PayloadRegistrar.Registration<?> r = PayloadRegistrar.lookup(payload.type().id(), toClient);
        if (r == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to the "
                    + (toClient ? "client" : "server"));
        }
        return r;
    }

    @SuppressWarnings("unchecked")
    private static CustomPacketPayload roundTrip(StreamCodec<? super ByteBuf, ?> codec, CustomPacketPayload payload) {
        StreamCodec<ByteBuf, CustomPacketPayload> c = (StreamCodec<ByteBuf, CustomPacketPayload>) codec;
        ByteBuf buf = Unpooled.buffer();
        try {
            c.encode(buf, payload);
            CustomPacketPayload decoded = c.decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
            }
            return decoded;
        } finally {
            buf.release();
        }
    }

    @SuppressWarnings("unchecked")
    private static void handle(PayloadRegistrar.Registration<?> registration, CustomPacketPayload payload, Player player) {
        ((IPayloadHandler<CustomPacketPayload>) registration.handler()).handle(payload, new Context(player));
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // Runs the task at once on the calling thread, unlike NeoForge, which schedules it
            // onto the main thread.
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                LogUtils.getLogger().error("Failed to process a payload's main-thread work", e);
                return CompletableFuture.failedFuture(e);
            }
        }
    }
}
