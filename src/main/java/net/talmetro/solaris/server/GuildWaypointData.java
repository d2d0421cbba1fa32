/*
 * Keeps each guild's shared waypoints as a map from waypoint key to entry and persists them
 * through the level's saved-data under SAVE_KEY. load rebuilds the maps from a compound whose keys
 * are guild UUID strings and whose values are lists of entry compounds, and m_7176_ writes the
 * same shape back. Mutators mark the data changed so it is saved; readers return copies or counts.
 * Insertion order is kept for guilds and for waypoints.
 */
package net.talmetro.solaris.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent per-guild shared waypoints. A guild's waypoints are stored on the overworld's
 * saved-data, keyed by guild id.
 */
public class GuildWaypointData extends SavedData {

    private static final String SAVE_KEY = "solaris_guild_waypoints";

    public record Entry(String key, String name, String dimension, int x, int y, int z,
                        String color, String icon, String category) {}

    private final Map<UUID, Map<String, Entry>> byGuild = new LinkedHashMap<>();

    /**
     * Returns the single instance held in this level's data storage under SAVE_KEY, loading it
     * from saved data on first use or creating an empty one if none exists.
     */
    public static GuildWaypointData get(ServerLevel overworld) {
        return overworld.m_8895_().m_164861_(GuildWaypointData::load, GuildWaypointData::new, SAVE_KEY);
    }

    private static GuildWaypointData load(CompoundTag tag) {
        GuildWaypointData data = new GuildWaypointData();
        for (String guildKey : tag.m_128431_()) {
            UUID guild;
            // Top-level keys that are not valid UUIDs are skipped, so they are lost at the next
            // save.
            try {
                guild = UUID.fromString(guildKey);
            } catch (IllegalArgumentException ignored) {
                continue;
            }
            Map<String, Entry> entries = new LinkedHashMap<>();
            // 10 = compound tag type
            ListTag list = tag.m_128437_(guildKey, 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag c = list.m_128728_(i);
                String key = c.m_128461_("key");
                // Entries without a key are skipped, and a later entry with the same key
                // overwrites an earlier one. Missing string fields read as empty and missing
                // numbers as 0.
                if (key.isEmpty()) continue;
                entries.put(key, new Entry(
                        key, c.m_128461_("name"), c.m_128461_("dimension"),
                        c.m_128451_("x"), c.m_128451_("y"), c.m_128451_("z"),
                        c.m_128461_("color"), c.m_128461_("icon"), c.m_128461_("category")));
            }
            // A guild whose list is empty is still kept, so it is written back as an empty list.
            data.byGuild.put(guild, entries);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        for (Map.Entry<UUID, Map<String, Entry>> guild : byGuild.entrySet()) {
            ListTag list = new ListTag();
            for (Entry e : guild.getValue().values()) {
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
            tag.m_128365_(guild.getKey().toString(), list);
        }
        return tag;
    }

    public List<Entry> entries(UUID guild) {
        Map<String, Entry> entries = byGuild.get(guild);
        // Returns a copy, so callers can change it without touching the stored map; an unknown
        // guild gives an empty immutable list.
        return entries == null ? List.of() : new ArrayList<>(entries.values());
    }

    public boolean has(UUID guild, String key) {
        Map<String, Entry> entries = byGuild.get(guild);
        return entries != null && entries.containsKey(key);
    }

    public int count(UUID guild) {
        Map<String, Entry> entries = byGuild.get(guild);
        return entries == null ? 0 : entries.size();
    }

    public void put(UUID guild, Entry entry) {
        // Putting an existing key replaces the entry but keeps its place in iteration order. The
        // data is marked changed even if the new entry equals the old one.
        byGuild.computeIfAbsent(guild, g -> new LinkedHashMap<>()).put(entry.key(), entry);
        m_77762_();
    }

    public boolean remove(UUID guild, String key) {
        Map<String, Entry> entries = byGuild.get(guild);
        // Only an actual removal marks the data changed. The guild's map stays even after its last
        // entry goes.
        boolean removed = entries != null && entries.remove(key) != null;
        if (removed) m_77762_();
        return removed;
    }
}
