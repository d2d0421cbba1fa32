package net.talmetro.solaris.client.render;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Layers drawn over the zoomable map and over the minimap HUD.
 */
public final class MapLayers {

    /**
     * Shared by every map view, so a layer registered once shows up on all of them.
     */
    private static final List<MapLayer> LAYERS = new CopyOnWriteArrayList<>();

    private MapLayers() {
    }

    /**
     * Adds a layer drawn over the minimap HUD.
     */
    public static void registerMinimap(MapLayer layer) {
        // Re-registering moves the layer to the end of the list instead of adding it twice.
        MINIMAP_LAYERS.remove(layer);
        // Only the minimap list changes here. LAYERS is untouched.
        MINIMAP_LAYERS.add(layer);
    }

    /**
     * Removal matches by equals. Removing a layer that was never added does nothing.
     */
    public static void unregisterMinimap(MapLayer layer) {
        MINIMAP_LAYERS.remove(layer);
    }

    /**
     * Kept apart from {@link #LAYERS} so a layer can target the minimap alone.
     */
    private static final List<MapLayer> MINIMAP_LAYERS = new CopyOnWriteArrayList<>();

    public static List<MapLayer> minimap() {
        // This is the live list, not a copy. Iterating it sees a snapshot, so layers registered
        // mid-draw don't disturb the loop.
        return MINIMAP_LAYERS;
    }

    /**
     * Adds a layer to every map view.
     */
    public static void register(MapLayer layer) {
        // Re-registering moves the layer to the end of the list instead of adding it twice.
        LAYERS.remove(layer);
        LAYERS.add(layer);
    }

    /**
     * Removal matches by equals and does nothing when the layer is absent.
     */
    public static void unregister(MapLayer layer) {
        LAYERS.remove(layer);
    }

    public static List<MapLayer> all() {
        // Live list, same as minimap().
        return LAYERS;
    }
}
