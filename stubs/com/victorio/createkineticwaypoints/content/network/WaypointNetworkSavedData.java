// Stand-in (host stub) for Create: Kinetic Waypoints' WaypointNetworkSavedData: the server's waypoints, and
// where a waypoint carried by a moving contraption is now.
package com.victorio.createkineticwaypoints.content.network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class WaypointNetworkSavedData {
    private static final Map<MinecraftServer, WaypointNetworkSavedData> BY_SERVER = new WeakHashMap<>();

    private final Map<UUID, WaypointRecord> records = new LinkedHashMap<>();
    final Map<UUID, Vec3> moved = new LinkedHashMap<>();

    public static WaypointNetworkSavedData get(ServerLevel level) {
        return BY_SERVER.computeIfAbsent(level.m_7654_(), s -> new WaypointNetworkSavedData());
    }

    public Collection<WaypointRecord> all() {
        return new ArrayList<>(records.values());
    }

    /** Host setup: adds or replaces a waypoint. */
    public void add(WaypointRecord record) {
        records.put(record.id(), record);
    }

    /** Host setup: removes a waypoint. */
    public void remove(UUID id) {
        records.remove(id);
        moved.remove(id);
    }

    /** Host setup: the contraption carrying a waypoint moved it to {@code to}. */
    public void move(UUID id, Vec3 to) {
        moved.put(id, to);
    }
}
