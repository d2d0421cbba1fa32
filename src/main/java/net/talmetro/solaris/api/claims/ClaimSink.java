package net.talmetro.solaris.api.claims;

/** Receives one claimed chunk from a {@link ClaimProvider}. */
@FunctionalInterface
public interface ClaimSink {

    /**
     * Coordinates are in chunks, matching the provider's min/max chunk window.
     */
    void claim(int chunkX, int chunkZ, String owner, int color);
}
