/*
 * Delivers a compound of rebirth state from the server and hands it to the client cache on the
 * client thread. The join handler and the action handler both send it, each time with a tag built
 * by the prestige manager.
 */
package com.evtetor.network;

import com.evtetor.client.ClientRebirthCache;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server -&gt; client: rebirth state for the client cache. */
public record RebirthSyncPacket(CompoundTag data) implements CustomPacketPayload {

    public static final Type<RebirthSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("evtetor", "sync"));

    /**
     * The tag is sent whole, so its keys are whatever the sync builder wrote and the cache reads.
     */
    public static final StreamCodec<ByteBuf, RebirthSyncPacket> STREAM_CODEC =
            ByteBufCodecs.COMPOUND_TAG.map(RebirthSyncPacket::new, RebirthSyncPacket::data);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RebirthSyncPacket pkt, IPayloadContext ctx) {
        // Queued so the cache changes on the client thread that reads it, not on the network
        // thread.
        ctx.enqueueWork(() -> ClientRebirthCache.update(pkt.data()));
    }
}
