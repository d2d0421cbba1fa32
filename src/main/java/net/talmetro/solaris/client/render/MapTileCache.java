package net.talmetro.solaris.client.render;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.talmetro.solaris.client.color.ChunkKey;
import net.talmetro.solaris.client.color.PersistentChunkStore;
import net.talmetro.solaris.client.overlay.ClaimOverlay;
import net.talmetro.solaris.config.SolarisConfig;

/**
 * The baked chunk tiles the map draws: a chunk's pixels, water tinted by its biome and darkened by
 * depth, with the claim colour of {@link ClaimOverlay} blended over them.
 */
public final class MapTileCache {

    private static final Map<ChunkKey, int[]> TILES = new ConcurrentHashMap<>();

    private MapTileCache() {}

    /** Drops a chunk's tile so it is baked again from the store. */
    public static void markDirty(ChunkKey key) {
        TILES.remove(key);
    }

    public static void clear() {
        TILES.clear();
    }

    /** A chunk's ARGB pixels (index {@code z * 16 + x}), or null where nothing is explored. */
    public static int[] tile(ChunkKey key) {
        int[] tile = TILES.get(key);
        if (tile != null) return tile;
        PersistentChunkStore.Entry entry = PersistentChunkStore.get(key);
        if (entry == null) return null;
        if (TILES.size() >= SolarisConfig.MAX_CACHED_CHUNKS.get()) TILES.clear();
        tile = bake(key, entry);
        TILES.put(key, tile);
        return tile;
    }

    private static int[] bake(ChunkKey key, PersistentChunkStore.Entry entry) {
        Optional<Integer> claim = ClaimOverlay.INSTANCE.colorAt(key.dimension(), key.x(), key.z());
        int[] out = new int[256];
        for (int i = 0; i < 256; i++) {
            int color = entry.pixels[i];
            if (entry.water[i]) {
                // Deeper water reads darker: 4% per block, at most 40%.
                color = 0xFF000000 | scale(entry.waterTint[i], 1.0 - Math.min(entry.waterDepth[i], 10) * 0.04);
            }
            if (color != 0 && claim.isPresent()) color = blend(color, claim.get());
            out[i] = color;
        }
        return out;
    }

    private static int scale(int rgb, double f) {
        int r = (int) ((rgb >> 16 & 0xFF) * f), g = (int) ((rgb >> 8 & 0xFF) * f), b = (int) ((rgb & 0xFF) * f);
        return r << 16 | g << 8 | b;
    }

    /** Paints {@code argb} over an opaque colour with its alpha. */
    private static int blend(int under, int argb) {
        double a = (argb >>> 24) / 255.0;
        int r = (int) ((under >> 16 & 0xFF) * (1 - a) + (argb >> 16 & 0xFF) * a);
        int g = (int) ((under >> 8 & 0xFF) * (1 - a) + (argb >> 8 & 0xFF) * a);
        int b = (int) ((under & 0xFF) * (1 - a) + (argb & 0xFF) * a);
        return 0xFF000000 | r << 16 | g << 8 | b;
    }
}
