/*
 * Stores an int array per ChunkKey in one static, synchronized map bounded by MAX_CACHED_CHUNKS,
 * evicting the least recently used entry first.
 */
package net.talmetro.solaris.client.color;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.talmetro.solaris.config.SolarisConfig;

public final class ChunkWaterDepthCache {
    private ChunkWaterDepthCache() {}

    private static final Map<ChunkKey, int[]> CACHE = Collections.synchronizedMap(
        new LinkedHashMap<>(256, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<ChunkKey, int[]> eldest) {
                return size() > SolarisConfig.MAX_CACHED_CHUNKS.get();
            }
        }
    );

    public static void put(ChunkKey key, int[] waterDepth) {
        CACHE.put(key, waterDepth);
    }

    public static int[] get(ChunkKey key) {
        return CACHE.get(key);
    }

    public static void clear() {
        CACHE.clear();
    }
}
