package net.talmetro.solaris.client.render;

/**
 * The map's picture of the explored world, made of the tiles in {@link MapTileCache}.
 */
public final class SolarisTexture {

    private SolarisTexture() {}

    /** Every tile is baked again on its next draw, e.g. after claims or a chunk changed. */
    public static void invalidateAll() {
        MapTileCache.clear();
    }

    /** Chunk data arrived in bulk; the picture is rebuilt. */
    public static void markChunkDataChanged() {
        invalidateAll();
    }
}
