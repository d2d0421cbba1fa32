package net.talmetro.solaris.common;

import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Byte format for shared guild-map chunk blobs.
 *
 * The fixed-size chunk fields are stored directly and the body is deflated once.
 */
public final class SharedChunkFormat {

    public static final int VERSION = 1;

    /** Exact uncompressed body size: version + four int[256] fields + three packed bit fields. */
    public static final int RAW_SIZE = 4193;
    /**
     * Blobs longer than this are refused by inflateChecked before any inflation is attempted.
     */
    public static final int MAX_BLOB_BYTES = 4096;
    public static final int WINDOW = 64;

    private SharedChunkFormat() {}

    public static byte[] deflate(byte[] raw) {
        // Level 6 is the usual deflate default. The output buffer allows 64 bytes beyond the input
        // size, because deflate can slightly grow input that does not compress.
        Deflater deflater = new Deflater(6);
        try {
            deflater.setInput(raw);
            deflater.finish();
            byte[] out = new byte[raw.length + 64];
            int len = deflater.deflate(out);
            return Arrays.copyOf(out, len);
        } finally {
            deflater.end();
        }
    }

    /**
     * Inflate without trusting the size claimed by the blob. Returns null on an invalid,
     * truncated or over-sized stream rather than allocating an attacker-chosen amount.
     */
    public static byte[] inflateChecked(byte[] blob) {
        if (blob == null || blob.length == 0 || blob.length > MAX_BLOB_BYTES) return null;
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(blob);
            // One spare byte detects a body longer than RAW_SIZE.
            byte[] out = new byte[RAW_SIZE + 1];
            int used = 0;
            // The loop makes at most 64 inflate calls, so a stream that keeps yielding no output
            // cannot spin forever.
            for (int attempts = 0; attempts < 64 && !inflater.finished(); attempts++) {
                int n = inflater.inflate(out, used, out.length - used);
                // No output while more input or a preset dictionary is needed means the stream
                // cannot complete.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) return null;
                used += n;
                if (used > RAW_SIZE) return null;
            }
            // Only a finished stream of exactly RAW_SIZE bytes whose first byte equals VERSION is
            // accepted.
            if (!inflater.finished() || used != RAW_SIZE || out[0] != VERSION) return null;
            return Arrays.copyOf(out, RAW_SIZE);
        } catch (DataFormatException ex) {
            return null;
        } finally {
            inflater.end();
        }
    }
}
