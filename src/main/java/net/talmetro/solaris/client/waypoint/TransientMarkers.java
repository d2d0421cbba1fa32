package net.talmetro.solaris.client.waypoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Short-lived map markers, keyed by id. Re-putting a key replaces its marker and renews its expiry; entries
 * expire after their duration and are all cleared when the player logs out.
 */
@Mod.EventBusSubscriber(modid = "solaris", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class TransientMarkers {

    public static final String ID_PREFIX = "marker:";

    private record Entry(Waypoint waypoint, long expiresAtMillis) {}

    /**
     * Insertion-ordered, so collect returns markers in first-put order. Re-putting an existing key
     * keeps its original position.
     */
    private static final Map<String, Entry> MARKERS = new LinkedHashMap<>();

    private TransientMarkers() {}

    /** Adds/replaces a marker that auto-expires after {@code durationMillis} unless renewed or removed. */
    public static void put(String key, Waypoint waypoint, long durationMillis) {
        // A duration of zero or less stores 0, which collect treats as never expiring. For
        // example, put at time 1000 with 5000 ms expires at 6000.
        long expires = durationMillis > 0 ? System.currentTimeMillis() + durationMillis : 0L;
        MARKERS.put(key, new Entry(waypoint, expires));
    }

    public static void remove(String key) {
        MARKERS.remove(key);
    }

    /** Drops every marker whose key starts with {@code prefix}. */
    public static void clearPrefix(String prefix) {
        // An empty prefix matches every key and clears all markers.
        MARKERS.keySet().removeIf(k -> k.startsWith(prefix));
    }

    public static void clear() {
        MARKERS.clear();
    }

    /** Live, non-expired visible markers in {@code dimension} (prunes expired entries). */
    public static List<Waypoint> collect(ResourceLocation dimension) {
        if (MARKERS.isEmpty()) return List.of();
        long now = System.currentTimeMillis();
        String dim = dimension.toString();
        List<Waypoint> out = new ArrayList<>();
        Iterator<Entry> it = MARKERS.values().iterator();
        while (it.hasNext()) {
            Entry e = it.next();
            // Expiry is inclusive: an entry whose time equals now is dropped. Expired entries are
            // pruned only here, whatever their dimension.
            if (e.expiresAtMillis() != 0L && e.expiresAtMillis() <= now) {
                it.remove();
                continue;
            }
            if (e.waypoint().visible && dim.equals(e.waypoint().dimension)) {
                out.add(e.waypoint());
            }
        }
        return out;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }
}
