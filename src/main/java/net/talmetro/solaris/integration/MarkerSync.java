package net.talmetro.solaris.integration;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.talmetro.solaris.api.SolarisMarkers;

/**
 * Keeps a mod's waypoint markers in sync with {@link SolarisMarkers}, diffing against what was
 * last sent so unchanged markers aren't sent again every cycle.
 */
public final class MarkerSync {

    /**
     * A marker this mod wants to exist. A {@code null} colour, icon or category falls back to this
     * integration's default.
     */
    public record Marker(
        String name,
        ResourceLocation dimension,
        BlockPos pos,
        String color,
        String icon,
        String category) {
        /**
         * Colour, icon and category stay null, so the integration's defaults apply when the marker
         * is sent.
         */
        public Marker(String name, ResourceLocation dimension, BlockPos pos) {
            this(name, dimension, pos, null, null, null);
        }
    }

    private final String color;
    private final String icon;
    private final String category;

    // player -> (marker id -> signature of what was last sent to them).
    private final Map<UUID, Map<String, String>> sent = new HashMap<>();

    /**
     * These defaults fill any marker field left null. They are not part of the signature because
     * they are fixed for one instance.
     */
    public MarkerSync(String color, String icon, String category) {
        this.color = color;
        this.icon = icon;
        this.category = category;
    }

    /**
     * Sends only added or changed markers and removes vanished ones. For example, with previous
     * {a, b}, desired {b, c} and b unchanged, c is sent, b is skipped and a is removed.
     */
    public void apply(ServerPlayer player, Map<String, Marker> desired) {
        Map<String, String> previous = sent.computeIfAbsent(player.m_20148_(), id -> new HashMap<>());
        Map<String, String> current = new HashMap<>();

        for (Map.Entry<String, Marker> entry : desired.entrySet()) {
            String key = entry.getKey();
            Marker marker = entry.getValue();
            // Null fields appear as "null", so a marker relying on defaults keeps a stable
            // signature between calls.
            String signature = marker.name() + "|" + marker.dimension() + "|" + marker.pos().m_121878_()
                + "|" + marker.color() + "|" + marker.icon() + "|" + marker.category();
            current.put(key, signature);
            if (signature.equals(previous.get(key))) {
                continue; // unchanged; don't send it again
            }
            SolarisMarkers.marker(key)
                .name(marker.name())
                .at(marker.dimension(), marker.pos().m_123341_(), marker.pos().m_123342_(), marker.pos().m_123343_())
                .color(marker.color() != null ? marker.color() : color)
                .icon(marker.icon() != null ? marker.icon() : icon)
                .category(marker.category() != null ? marker.category() : category)
                .sendTo(player);
        }
        for (String key : previous.keySet()) {
            if (!current.containsKey(key)) {
                SolarisMarkers.remove(player, key);
            }
        }
        // Updated in place only after every send succeeds. If a send throws, the old record stays
        // and the next call resends.
        previous.clear();
        previous.putAll(current);
    }

    /**
     * The next apply for this player treats every desired marker as new and removes nothing.
     */
    public void reset(UUID player) {
        sent.remove(player);
    }
}
