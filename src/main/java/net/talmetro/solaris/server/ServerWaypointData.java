/*
 * Holds one world-wide set of waypoints keyed by waypoint key and persists them through the
 * level's saved-data under SAVE_KEY, as a single list of entry compounds under the tag
 * "waypoints". load and m_7176_ read and write the same fields. put and remove change the map and
 * mark the data changed so it is saved. Insertion order is kept.
 */
package net.talmetro.solaris.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent world-shared waypoints, stored once on the overworld's saved-data.
 */
public class ServerWaypointData extends SavedData {

    private static final String SAVE_KEY = "solaris_server_waypoints";

    public record Entry(String key, String name, String dimension, int x, int y, int z,
                        String color, String icon, String category) {}

    private final Map<String, Entry> entries = new LinkedHashMap<>();

    /**
     * Returns the single instance in this level's data storage under SAVE_KEY, loaded on first use
     * or created empty.
     */
    public static ServerWaypointData get(ServerLevel overworld) {
        return overworld.m_8895_().m_164861_(ServerWaypointData::load, ServerWaypointData::new, SAVE_KEY);
    }

    private static ServerWaypointData load(CompoundTag tag) {
        ServerWaypointData data = new ServerWaypointData();
        // 10 = compound tag type
        ListTag list = tag.m_128437_("waypoints", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.m_128728_(i);
            String key = c.m_128461_("key");
            // Entries without a key are skipped, and for a duplicate key the last one read wins.
            // Missing fields load as empty strings or 0.
            if (key.isEmpty()) continue;
            data.entries.put(key, new Entry(
                    key, c.m_128461_("name"), c.m_128461_("dimension"),
                    c.m_128451_("x"), c.m_128451_("y"), c.m_128451_("z"),
                    c.m_128461_("color"), c.m_128461_("icon"), c.m_128461_("category")));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Entry e : entries.values()) {
            CompoundTag c = new CompoundTag();
            c.m_128359_("key", e.key());
            c.m_128359_("name", e.name());
            c.m_128359_("dimension", e.dimension());
            c.m_128405_("x", e.x());
            c.m_128405_("y", e.y());
            c.m_128405_("z", e.z());
            c.m_128359_("color", e.color());
            c.m_128359_("icon", e.icon());
            c.m_128359_("category", e.category());
            list.add(c);
        }
        // The list is written even when empty, so a reload gives an empty map.
        tag.m_128365_("waypoints", list);
        return tag;
    }

    public List<Entry> all() {
        // Returns a copy in insertion order; changing it leaves the stored waypoints alone.
        return new ArrayList<>(entries.values());
    }

    /** Returns true if this replaced an existing waypoint with the same key. */
    public boolean put(Entry entry) {
        // A replaced entry keeps its place in order, and the data is marked changed even when the
        // new entry equals the old one.
        boolean replaced = entries.put(entry.key(), entry) != null;
        m_77762_();
        return replaced;
    }

    public boolean remove(String key) {
        boolean removed = entries.remove(key) != null;
        if (removed) m_77762_();
        return removed;
    }
}
