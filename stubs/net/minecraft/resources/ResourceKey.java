// Stand-in (host stub) for Minecraft's ResourceKey: an interned (registry, id) pair, so keys compare by identity.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> KEYS = new ConcurrentHashMap<>();
    private static final ResourceLocation ROOT = new ResourceLocation("minecraft", "root");

    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    /** create */
    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        // Keys are interned under the text registry id, "/", id, so asking again for the same pair
        // gives the same object; the game interns on the pair itself instead.
        return (ResourceKey<T>) KEYS.computeIfAbsent(registry.location + "/" + location,
                k -> new ResourceKey<>(registry.location, location));
    }

    /** A registry's own key (createRegistryKey). */
    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<Registry<T>> registry(ResourceLocation id) {
        return (ResourceKey<Registry<T>>) KEYS.computeIfAbsent(ROOT + "/" + id, k -> new ResourceKey<>(ROOT, id));
    }

    /** location */
    public ResourceLocation m_135782_() {
        return location;
    }

    /** Mojang name, for the NeoForge-era handler. */
    public ResourceLocation location() {
        return location;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
