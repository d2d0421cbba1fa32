package net.talmetro.solaris.common;

import java.nio.ByteBuffer;

import net.talmetro.solaris.client.color.PersistentChunkStore;

/**
 * Codec for one exploration-map chunk — the full {@link PersistentChunkStore.Entry}, not just the
 * colour grid. The guild map shares elevation, water and foliage too, which only works if both
 * ends encode every field.
 *
 * Body layout (big-endian):
 * - version byte
 * - int[256] pixels
 * - int[256] heights
 * - bits[256] + int[256] (water, tint)
 * - int[256] waterDepth
 * - bits[256] ×2 (waterOcean, foliage)
 *
 * Bools pack eight to a byte. The 4193-byte body is deflated before sending.
 *
 * The entry timestamp is not transmitted; the recipient stamps it locally.
 */
public final class SharedChunkCodec {

    private SharedChunkCodec() {}

    /**
     * Write order must match decode exactly. RAW_SIZE assumes exactly 256 values in every array,
     * so the buffer fills to the last byte.
     */
    public static byte[] encode(PersistentChunkStore.Entry e) {
        ByteBuffer buf = ByteBuffer.allocate(SharedChunkFormat.RAW_SIZE);
        // Version byte is inside the deflated body so the blob stays opaque.
        buf.put((byte) SharedChunkFormat.VERSION);
        for (int v : e.pixels) buf.putInt(v);
        for (int v : e.heights) buf.putInt(v);
        putBits(buf, e.water);
        for (int v : e.waterTint) buf.putInt(v);
        for (int v : e.waterDepth) buf.putInt(v);
        putBits(buf, e.waterOcean);
        putBits(buf, e.foliage);
        return SharedChunkFormat.deflate(buf.array());
    }

    /**
     * Returns null when the blob fails the inflation, size or version checks. Callers must handle
     * null.
     */
    public static PersistentChunkStore.Entry decode(byte[] blob) {
        byte[] body = SharedChunkFormat.inflateChecked(blob);
        if (body == null) return null;
        ByteBuffer buf = ByteBuffer.wrap(body);
        buf.get(); // version byte, already validated by inflateChecked
        int[] pixels = readInts(buf);
        int[] heights = readInts(buf);
        boolean[] water = readBits(buf);
        int[] waterTint = readInts(buf);
        int[] waterDepth = readInts(buf);
        boolean[] waterOcean = readBits(buf);
        boolean[] foliage = readBits(buf);
        return new PersistentChunkStore.Entry(pixels, heights, water, waterTint, waterDepth, waterOcean, foliage, System.currentTimeMillis());
    }

    private static int[] readInts(ByteBuffer buf) {
        int[] arr = new int[256];
        for (int i = 0; i < arr.length; i++) arr[i] = buf.getInt();
        return arr;
    }

    /**
     * Packs least significant bit first. Element i + j goes to bit j of byte i / 8, so setting
     * only elements 0 and 3 gives 0x09. 256 flags become 32 bytes.
     */
    private static void putBits(ByteBuffer buf, boolean[] bits) {
        for (int i = 0; i < 256; i += 8) {
            int b = 0;
            for (int j = 0; j < 8; j++) if (bits[i + j]) b |= 1 << j;
            buf.put((byte) b);
        }
    }

    /**
     * Mirror of putBits. Its bit order must stay identical, or every flag lands on the wrong
     * element.
     */
    private static boolean[] readBits(ByteBuffer buf) {
        boolean[] bits = new boolean[256];
        for (int i = 0; i < 256; i += 8) {
            int b = buf.get() & 0xFF;
            for (int j = 0; j < 8; j++) bits[i + j] = (b & (1 << j)) != 0;
        }
        return bits;
    }
}
