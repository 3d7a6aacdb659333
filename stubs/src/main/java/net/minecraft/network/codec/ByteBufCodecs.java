// Stand-in for ByteBufCodecs (Minecraft): the var-int and compound-tag wire codecs.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

public interface ByteBufCodecs {
    /** 7 bits per byte, low bits first, the top bit set while more bytes follow; at most 5 bytes. */
    StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buffer) {
            int value = 0;
            for (int i = 0; i < 5; i++) {
                byte b = buffer.readByte();
                value |= (b & 0x7F) << (7 * i);
                if ((b & 0x80) == 0) return value;
            }
            throw new IllegalStateException("VarInt too big");
        }

        @Override
        public void encode(ByteBuf buffer, Integer value) {
            int v = value;
            while ((v & ~0x7F) != 0) {
                buffer.writeByte((v & 0x7F) | 0x80);
                v >>>= 7;
            }
            buffer.writeByte(v);
        }
    };

    /** The tag's SNBT text as a var-int length followed by UTF-8 bytes. */
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = new StreamCodec<>() {
        @Override
        public CompoundTag decode(ByteBuf buffer) {
            int length = VAR_INT.decode(buffer);
            if (length < 0 || length > buffer.readableBytes()) {
                throw new IllegalStateException("Tag length " + length + " exceeds the " + buffer.readableBytes() + " readable bytes");
            }
            String snbt = buffer.readCharSequence(length, StandardCharsets.UTF_8).toString();
            try {
                return TagParser.parseTag(snbt);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("Bad tag on the wire: " + snbt, e);
            }
        }

        @Override
        public void encode(ByteBuf buffer, CompoundTag tag) {
            // The game's codec writes binary NBT; this one sends SNBT text, so its bytes differ
            // from the game's.
            byte[] bytes = tag.toString().getBytes(StandardCharsets.UTF_8);
            VAR_INT.encode(buffer, bytes.length);
            buffer.writeBytes(bytes);
        }
    };
}
