/*
 * Carries one client request as a compound tag: its int "action" picks the work and its other keys
 * hold the arguments. On the server the handler runs on the main thread and dispatches to the
 * prestige manager. It then replies to the acting player with a fresh sync tag, except when an
 * editor change succeeds and every player is synced instead.
 */
package com.evtetor.network;

import com.evtetor.prestige.PrestigeManager;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * One server-handled action from the client:
 *   2 = apply editor data, 3 = lock skill, 4 = unlock skill.
 */
public record RebirthActionPacket(CompoundTag data) implements CustomPacketPayload {

    public static final Type<RebirthActionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("evtetor", "action"));

    /**
     * The whole compound travels as it is; no key is checked until the handler reads it.
     */
    public static final StreamCodec<ByteBuf, RebirthActionPacket> STREAM_CODEC =
            ByteBufCodecs.COMPOUND_TAG.map(RebirthActionPacket::new, RebirthActionPacket::data);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The tag holds only the action, so handle would read a missing skill or editor key as an
     * empty string or an empty compound.
     */
    public static RebirthActionPacket of(int action) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("action", action);
        return new RebirthActionPacket(tag);
    }

    public static RebirthActionPacket skillAction(int action, String skillId) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("action", action);
        tag.putString("skill", skillId);
        return new RebirthActionPacket(tag);
    }

    public static void handle(RebirthActionPacket pkt, IPayloadContext ctx) {
        // Work is queued onto the server thread because the prestige calls touch game state; the
        // player check drops packets that have no server player.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // A tag without "action" reads as 0 and lands in default, which still sends the sync
            // reply.
            switch (pkt.data().getInt("action")) {
                case 2 -> {
                    // On success, syncAll runs and the return skips the personal reply below; on
                    // false, the switch ends and only this player is synced.
                    if (PrestigeManager.applyEditorTag(player, pkt.data().getCompound("editor"))) {
                        PrestigeManager.syncAll(player.getServer());
                        return;
                    }
                }
                case 3 -> {
                    // tryParse gives null for a malformed id such as "Bad Id!", so nothing is
                    // locked, but the reply is still sent.
                    ResourceLocation id = ResourceLocation.tryParse(pkt.data().getString("skill"));
                    if (id != null) PrestigeManager.handleLock(player, id);
                }
                case 4 -> {
                    ResourceLocation id = ResourceLocation.tryParse(pkt.data().getString("skill"));
                    if (id != null) PrestigeManager.handleUnlock(player, id);
                }
                default -> {}
            }
            // Send the updated state back to the acting player.
            PacketDistributor.sendToPlayer(player, new RebirthSyncPacket(PrestigeManager.buildSyncTag(player)));
        });
    }
}
