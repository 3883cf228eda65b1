// Stand-in for Minecraft (net.minecraft), written for ColonyMind's host; not the real API.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte buffer in Minecraft's wire layout: VarInts (7 bits a byte, high bit = more), UTF-8
 * strings prefixed by their byte length as a VarInt, big-endian floats and doubles, one byte per boolean.
 */
public class FriendlyByteBuf {
    /**
     * The buffer is a plain array that doubles when full, starting at 16 bytes, where the game's
     * class wraps a Netty ByteBuf.
     */
    private byte[] data;
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf() {
        this(new byte[0]);
    }

    /** A buffer to read the given bytes from. */
    public FriendlyByteBuf(byte[] bytes) {
        data = bytes.clone();
        writerIndex = bytes.length;
    }

    /** The bytes written so far. */
    public byte[] toByteArray() {
        return Arrays.copyOf(data, writerIndex);
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public FriendlyByteBuf writeByte(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, Math.max(16, data.length * 2));
        data[writerIndex++] = (byte) b;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("read past the end of the buffer");
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBoolean(boolean b) {
        return writeByte(b ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }

    public int readVarInt() {
        int v = 0;
        for (int i = 0; i < 5; i++) {
            byte b = readByte();
            v |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return v;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        for (byte b : bytes) writeByte(b);
        return this;
    }

    /**
     * No length limit is checked here, while the game's readUtf and writeUtf reject strings over
     * 32767 characters.
     */
    public String readUtf() {
        int n = readVarInt();
        if (n < 0 || n > readableBytes()) throw new IndexOutOfBoundsException("string of " + n + " bytes past the end");
        String s = new String(data, readerIndex, n, StandardCharsets.UTF_8);
        readerIndex += n;
        return s;
    }

    public FriendlyByteBuf writeFloat(float f) {
        return writeBigEndian(Float.floatToIntBits(f), 4);
    }

    public float readFloat() {
        return Float.intBitsToFloat((int) readBigEndian(4));
    }

    public FriendlyByteBuf writeDouble(double d) {
        return writeBigEndian(Double.doubleToLongBits(d), 8);
    }

    public double readDouble() {
        return Double.longBitsToDouble(readBigEndian(8));
    }

    private FriendlyByteBuf writeBigEndian(long bits, int n) {
        for (int i = n - 1; i >= 0; i--) writeByte((int) (bits >>> (8 * i)));
        return this;
    }

    private long readBigEndian(int n) {
        long v = 0;
        for (int i = 0; i < n; i++) v = (v << 8) | (readByte() & 0xFF);
        return v;
    }
}
