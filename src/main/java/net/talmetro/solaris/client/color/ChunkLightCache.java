/*
 * Stores a boolean array per ChunkKey in one static, synchronized map that drops its least
 * recently used entry once its size exceeds MAX_CACHED_CHUNKS.
 */
package net.talmetro.solaris.client.color;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.talmetro.solaris.config.SolarisConfig;

public final class ChunkLightCache {
    private ChunkLightCache() {}

    private static final Map<ChunkKey, boolean[]> CACHE = Collections.synchronizedMap(
        new LinkedHashMap<>(256, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<ChunkKey, boolean[]> eldest) {
                // The limit is read on every put and at most one entry is evicted per put, so
                // lowering it shrinks the map one insertion at a time.
                return size() > SolarisConfig.MAX_CACHED_CHUNKS.get();
            }
        }
    );

    public static void put(ChunkKey key, boolean[] lightEmitting) {
        CACHE.put(key, lightEmitting);
    }

    public static boolean[] get(ChunkKey key) {
        return CACHE.get(key);
    }

    public static void clear() {
        CACHE.clear();
    }
}
