// Stand-in (host stub) for Create: Kinetic Waypoints' WaypointPositionResolver: where a waypoint is now.
package com.victorio.createkineticwaypoints.content.network;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class WaypointPositionResolver {
    public record ResolvedWaypoint(Vec3 globalPosition) {}

    private WaypointPositionResolver() {}

    /** The moved position of a carried waypoint, or null for one that stays where it was placed. */
    public static ResolvedWaypoint resolve(ServerLevel level, WaypointRecord waypoint) {
        Vec3 moved = WaypointNetworkSavedData.get(level).moved.get(waypoint.id());
        return moved == null ? null : new ResolvedWaypoint(moved);
    }
}
