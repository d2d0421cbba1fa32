package net.talmetro.solaris.common;

/**
 * One chunk, packed for sharing.
 *
 * @param x    chunk X coordinate
 * @param z    chunk Z coordinate
 * @param data {@link SharedChunkCodec}-encoded payload (deflate-wrapped;
 *             decode through {@link SharedChunkCodec#decode(byte[])}).
 */
public record SharedChunkBlob(int x, int z, byte[] data) {
}
