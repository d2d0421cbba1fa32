package net.talmetro.solaris.client.render;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Per-dimension backdrops drawn where the map has not been explored.
 */
public final class UnexploredBackdrops {

    /**
     * Holds at most one backdrop per dimension. ConcurrentHashMap rejects null keys and values, so
     * a null dimension or backdrop throws NullPointerException.
     */
    private static final Map<ResourceLocation, UnexploredBackdrop> BACKDROPS = new ConcurrentHashMap<>();

    private UnexploredBackdrops() {
    }

    /**
     * Sets the backdrop for a dimension, replacing any backdrop already set for it.
     */
    public static void set(ResourceLocation dimension, UnexploredBackdrop backdrop) {
        BACKDROPS.put(dimension, backdrop);
    }

    public static void clear(ResourceLocation dimension) {
        // Does nothing when no backdrop is set for the dimension.
        BACKDROPS.remove(dimension);
    }

    /**
     * Null when no backdrop is set for the dimension.
     */
    @Nullable
    public static UnexploredBackdrop get(ResourceLocation dimension) {
        // A null dimension throws NullPointerException instead of returning null.
        return BACKDROPS.get(dimension);
    }
}
