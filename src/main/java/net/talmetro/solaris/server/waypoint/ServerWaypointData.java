package net.talmetro.solaris.server.waypoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-authoritative waypoint store, keyed by a caller-chosen waypoint key.
 *
 * <p>Backs onto a single {@link SavedData} on the overworld so the store lives in the world save alongside
 * everything else and survives restarts with no extra file format to maintain.</p>
 */
public class ServerWaypointData extends SavedData {

	/**
	 * The stored shape of a server waypoint. The {@code key} is the caller-chosen identity used to
	 * refresh that waypoint in place; {@code x/y/z} are the waypoint's own point.
	 */
	public record Entry(String key, String name, String dimension, int x, int y, int z, String color,
			String icon, String category) {
	}

	private static final String SAVE_KEY = "solaris_server_waypoints";

	/**
	 * LinkedHashMap keeps insertion order, so save() and all() are stable, and replacing an
	 * existing key keeps its original position.
	 */
	private final Map<String, Entry> entries = new LinkedHashMap<>();

	public static ServerWaypointData get(ServerLevel overworld) {
		// Creates an empty store the first time, then returns the same instance saved under
		// SAVE_KEY.
		return overworld.getDataStorage().computeIfAbsent(FACTORY, SAVE_KEY);
	}

	/**
	 * A null data-fix type means saved tags are read as they are, with no version upgrade.
	 */
	private static final Factory<ServerWaypointData> FACTORY =
			new Factory<>(ServerWaypointData::new, ServerWaypointData::load, null);

	private static ServerWaypointData load(CompoundTag tag, HolderLookup.Provider registries) {
		ServerWaypointData data = new ServerWaypointData();
		ListTag list = tag.getList("waypoints", Tag.TAG_COMPOUND);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag c = list.getCompound(i);
			String key = c.getString("key");
			// An entry without a key cannot be addressed or replaced, so it is dropped on load.
			if (key.isEmpty()) {
				continue;
			}
			data.entries.put(key, new Entry(key, c.getString("name"), c.getString("dimension"),
					c.getInt("x"), c.getInt("y"), c.getInt("z"), c.getString("color"), c.getString("icon"),
					c.getString("category")));
		}
		return data;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag list = new ListTag();
		for (Entry e : entries.values()) {
			CompoundTag c = new CompoundTag();
			c.putString("key", e.key());
			c.putString("name", e.name());
			c.putString("dimension", e.dimension());
			c.putInt("x", e.x());
			c.putInt("y", e.y());
			c.putInt("z", e.z());
			c.putString("color", e.color());
			c.putString("icon", e.icon());
			c.putString("category", e.category());
			list.add(c);
		}
		tag.put("waypoints", list);
		return tag;
	}

	public List<Entry> all() {
		// Returns a copy, so callers cannot change the store without going through put/remove and
		// marking it dirty.
		return new ArrayList<>(entries.values());
	}

	/**
	 * Adds or refreshes the waypoint identified by its key (an existing entry with the same key is replaced
	 * in place). Returns true when the key was already present.
	 */
	public boolean put(Entry entry) {
		boolean replaced = entries.put(entry.key(), entry) != null;
		// Marks the data dirty on every put, even when the new entry equals the old one.
		setDirty();
		return replaced;
	}

	public boolean remove(String key) {
		boolean removed = entries.remove(key) != null;
		// Only an actual removal marks the data dirty, so removing an unknown key does not cause a
		// save.
		if (removed) {
			setDirty();
		}
		return removed;
	}
}
