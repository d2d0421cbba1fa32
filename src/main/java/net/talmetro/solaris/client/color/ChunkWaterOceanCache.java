/*
 * Stores a boolean array per ChunkKey in one static, synchronized map capped at MAX_CACHED_CHUNKS
 * entries, evicting by least recent use.
 */
package net.talmetro.solaris.client.color;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.talmetro.solaris.config.SolarisConfig;

public final class ChunkWaterOceanCache {
    private ChunkWaterOceanCache() {}

    private static final Map<ChunkKey, boolean[]> CACHE = Collections.synchronizedMap(
        new LinkedHashMap<>(256, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<ChunkKey, boolean[]> eldest) {
                return size() > SolarisConfig.MAX_CACHED_CHUNKS.get();
            }
        }
    );

    public static void put(ChunkKey key, boolean[] waterOcean) {
        CACHE.put(key, waterOcean);
    }

    public static boolean[] get(ChunkKey key) {
        // Returns null for a key never stored, cleared, or already evicted; arrays are kept as
        // passed to put, not copied.
        return CACHE.get(key);
    }

    public static void clear() {
        CACHE.clear();
    }
}
