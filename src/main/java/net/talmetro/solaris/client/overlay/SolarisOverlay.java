package net.talmetro.solaris.client.overlay;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * A pluggable source of colour data for the Solaris map.
 */
public interface SolarisOverlay {
    /**
     * @param dimension the dimension currently being viewed
     * @param chunkX    chunk X coordinate
     * @param chunkZ    chunk Z coordinate
     * @return a colour as a packed ARGB {@code int} (e.g. {@code 0xFFRRGGBB}), or empty if this
     *         overlay has no data for the chunk
     */
    Optional<Integer> colorAt(ResourceLocation dimension, int chunkX, int chunkZ);

    /** Higher-priority overlays paint on top when several overlays cover the same chunk. */
    default int priority() {
        // Every overlay that keeps this default ties at 0. This interface sets no order among
        // ties.
        return 0;
    }
}
