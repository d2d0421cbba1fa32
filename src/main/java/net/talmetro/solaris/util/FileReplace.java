package net.talmetro.solaris.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Moves a freshly written temp file over its target, retrying and falling back
 * when the plain move fails.
 */
public final class FileReplace {

    private FileReplace() {}

    /**
     * Tries an atomic move first, then up to five plain replacing moves with
     * growing pauses between them, then falls back to copy-over-and-delete.
     * Throws only if the fallback fails as well.
     */
    public static void replace(final Path temp, final Path target) throws IOException {
        try {
            // The atomic replacing move is tried first.
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return;
        } catch (final IOException e) {
            IOException last = null;
            for (int i = 0; i < 5; i++) {
                try {
                    Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
                    return;
                } catch (final IOException e2) {
                    last = e2;
                }
                try {
                    // Pauses are 40, 80, 120, 160 and 200 ms, including one after the fifth failed
                    // move, so the retries add at most 600 ms.
                    Thread.sleep(40L * (i + 1));
                } catch (final InterruptedException ie) {
                    // Restores the interrupt flag and skips the remaining retries, going straight
                    // to the copy fallback.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            try {
                Files.copy(temp, target, StandardCopyOption.REPLACE_EXISTING);
                // The temp file is deleted only after the copy succeeds.
                Files.deleteIfExists(temp);
                return;
            } catch (final IOException finalAttempt) {
                if (last != null) {
                    // Keeps the last move failure attached to the thrown exception.
                    finalAttempt.addSuppressed(last);
                }
                throw finalAttempt;
            }
        }
    }
}
