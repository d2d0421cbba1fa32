// Stand-in (host stub) for Minecraft's FriendlyByteBuf: a growable big-endian byte buffer with the reads and
// writes the packets use (VarInts, length-capped UTF-8 strings, enums by ordinal, UUIDs, ids, arrays).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * Keeps its own growable byte array with separate reader and writer indexes, where Minecraft's
 * FriendlyByteBuf wraps a Netty ByteBuf; the byte[] constructor copies its argument, so later
 * changes to that array do not reach the buffer.
 */
public class FriendlyByteBuf {
    private byte[] data;
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf() {
        this.data = new byte[64];
    }

    public FriendlyByteBuf(byte[] bytes) {
        this.data = bytes.clone();
        this.writerIndex = bytes.length;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, writerIndex);
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    private void ensure(int more) {
        if (writerIndex + more > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + more));
    }

    private void need(int bytes) {
        if (readableBytes() < bytes) {
            throw new IndexOutOfBoundsException("Needs " + bytes + " byte(s), " + readableBytes() + " left");
        }
    }

    public FriendlyByteBuf writeByte(int value) {
        ensure(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        need(1);
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeShort(int value) {
        writeByte(value >> 8);
        return writeByte(value);
    }

    public short readShort() {
        need(2);
        return (short) ((readByte() & 0xFF) << 8 | readByte() & 0xFF);
    }

    public FriendlyByteBuf writeInt(int value) {
        writeShort(value >> 16);
        return writeShort(value);
    }

    public int readInt() {
        need(4);
        return (readShort() & 0xFFFF) << 16 | readShort() & 0xFFFF;
    }

    public FriendlyByteBuf writeLong(long value) {
        writeInt((int) (value >> 32));
        return writeInt((int) value);
    }

    public long readLong() {
        need(8);
        return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL;
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    private byte[] readBytes(int length) {
        need(length);
        byte[] out = Arrays.copyOfRange(data, readerIndex, readerIndex + length);
        readerIndex += length;
        return out;
    }

    /** writeVarInt: seven bits a byte, low bits first. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** writeUtf: refuses a string longer than {@code maxLength} characters. */
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        // Throws IllegalArgumentException here, where Minecraft throws Netty's EncoderException
        // with this message.
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        return writeBytes(bytes);
    }

    /** readUtf: refuses a string longer than {@code maxLength} characters. */
    public String m_130136_(int maxLength) {
        int length = m_130242_();
        // Both length checks throw IllegalArgumentException here; Minecraft throws Netty's
        // DecoderException for a negative or over-long byte length and for too many characters.
        if (length < 0 || length > maxLength * 3) throw new IllegalArgumentException("Encoded string too long: " + length + " bytes");
        String text = new String(readBytes(length), StandardCharsets.UTF_8);
        if (text.length() > maxLength) throw new IllegalArgumentException("String too long: " + text.length() + " > " + maxLength);
        return text;
    }

    /** writeEnum */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** readEnum */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[m_130242_()];
    }

    /** writeUUID */
    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        return writeLong(id.getLeastSignificantBits());
    }

    /** readUUID */
    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    /** writeResourceLocation */
    public FriendlyByteBuf m_130085_(ResourceLocation id) {
        return m_130072_(id.toString(), 32767);
    }

    /** readResourceLocation */
    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130136_(32767));
    }

    /** writeByteArray */
    public FriendlyByteBuf m_130087_(byte[] bytes) {
        m_130130_(bytes.length);
        return writeBytes(bytes);
    }

    /** readByteArray: refuses more than {@code maxLength} bytes. */
    public byte[] m_130101_(int maxLength) {
        int length = m_130242_();
        // IllegalArgumentException here; Minecraft throws DecoderException with this message.
        if (length < 0 || length > maxLength) throw new IllegalArgumentException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        return readBytes(length);
    }

    /** writeLongArray */
    public FriendlyByteBuf m_130091_(long[] values) {
        m_130130_(values.length);
        for (long v : values) writeLong(v);
        return this;
    }

    /** readLongArray: refuses a length the remaining bytes cannot hold. */
    public long[] m_178381_() {
        int length = m_130242_();
        // The cap is readableBytes() / 8, as in Minecraft's no-argument readLongArray, but the
        // error is IllegalArgumentException rather than DecoderException.
        if (length < 0 || length > readableBytes() / 8) throw new IllegalArgumentException("LongArray with size " + length + " is bigger than the buffer");
        long[] out = new long[length];
        for (int i = 0; i < length; i++) out[i] = readLong();
        return out;
    }
}
