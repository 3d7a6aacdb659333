/*
 * Tells the client to open the editor screen; the int payload travels as a variable-length int,
 * and the handler opens the screen on the client thread.
 */
package com.evtetor.network;

import com.evtetor.client.RebirthClientSetup;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server -&gt; client: open the editor screen. */
public record RebirthOpenEditorPacket(int which) implements CustomPacketPayload {

    public static final Type<RebirthOpenEditorPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("evtetor", "open_editor"));

    public static final StreamCodec<ByteBuf, RebirthOpenEditorPacket> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(RebirthOpenEditorPacket::new, RebirthOpenEditorPacket::which);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RebirthOpenEditorPacket pkt, IPayloadContext ctx) {
        // Queued rather than called directly, so the screen opens on the client main thread and
        // not on the network thread.
        ctx.enqueueWork(RebirthClientSetup::openEditor);
    }
}
