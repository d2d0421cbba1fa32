package net.talmetro.solaris.server.exploration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.talmetro.solaris.common.SharedVeinEntry;

/**
 * Per-guild shared vein map, stored as world saved data. A vein is recorded by <em>guild id</em>.
 *
 * <p>Entries are keyed by {@link SharedVeinEntry#key()} within each guild; adding an entry whose key
 * is already present keeps the existing entry.
 */
public class GuildVeinData extends SavedData {

    /**
     * Name under which this data is saved; changing it leaves existing saves unread.
     */
    private static final String SAVE_KEY = "solaris_guild_veins";

    /**
     * Linked maps keep guild and entry order stable across save and load.
     */
    private final Map<UUID, Map<String, SharedVeinEntry>> byGuild = new LinkedHashMap<>();

    public static GuildVeinData get(ServerLevel overworld) {
        return overworld.m_8895_()
                .m_164861_(GuildVeinData::load, GuildVeinData::new, SAVE_KEY);
    }

    private static GuildVeinData load(CompoundTag tag) {
        GuildVeinData data = new GuildVeinData();
        // Each top-level key is a guild UUID string; other keys are skipped and vanish on the next
        // save.
        for (String guildKey : tag.m_128431_()) {
            UUID guild;
            try {
                guild = UUID.fromString(guildKey);
            } catch (IllegalArgumentException ignored) {
                continue;
            }
            Map<String, SharedVeinEntry> entries = new LinkedHashMap<>();
            // 10 is the compound tag type id
            ListTag list = tag.m_128437_(guildKey, 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag c = list.m_128728_(i);
                SharedVeinEntry e = new SharedVeinEntry(c.m_128461_("dimension"), c.m_128451_("x"),
                        c.m_128451_("y"), c.m_128451_("z"), c.m_128461_("name"), c.m_128451_("argb"),
                        c.m_128461_("item"));
                // If a saved list repeats a key, the later entry wins here, unlike add, which
                // keeps the first.
                entries.put(e.key(), e);
            }
            // A guild whose list is empty is still kept.
            data.byGuild.put(guild, entries);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Field names written here must match those read in load.
        for (Map.Entry<UUID, Map<String, SharedVeinEntry>> guild : byGuild.entrySet()) {
            ListTag list = new ListTag();
            for (SharedVeinEntry e : guild.getValue().values()) {
                CompoundTag c = new CompoundTag();
                c.m_128359_("dimension", e.dimension());
                c.m_128405_("x", e.x());
                c.m_128405_("y", e.y());
                c.m_128405_("z", e.z());
                c.m_128359_("name", e.name());
                c.m_128405_("argb", e.argb());
                c.m_128359_("item", e.itemId());
                list.add(c);
            }
            tag.m_128365_(guild.getKey().toString(), list);
        }
        return tag;
    }

    /** The guild's shared veins, or an empty list when none are recorded. */
    public List<SharedVeinEntry> entries(UUID guild) {
        Map<String, SharedVeinEntry> entries = byGuild.get(guild);
        // Returns a copy, so callers cannot change the stored entries through it.
        return entries == null ? List.of() : new ArrayList<>(entries.values());
    }

    public int count(UUID guild) {
        Map<String, SharedVeinEntry> entries = byGuild.get(guild);
        return entries == null ? 0 : entries.size();
    }

    /**
     * Records a vein for the guild. Returns {@code true} when it is newly recorded, {@code false} when
     * an entry with the same key already exists (the existing entry is kept).
     */
    public boolean add(UUID guild, SharedVeinEntry entry) {
        Map<String, SharedVeinEntry> entries = byGuild.computeIfAbsent(guild, g -> new LinkedHashMap<>());
        if (entries.putIfAbsent(entry.key(), entry) != null) {
            return false;
        }
        // Only reached for a new entry; a rejected duplicate leaves the data unchanged.
        m_77762_();
        return true;
    }
}
