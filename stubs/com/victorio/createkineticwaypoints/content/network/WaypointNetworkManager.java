// Stand-in (host stub) for Create: Kinetic Waypoints' WaypointNetworkManager: who may see a waypoint.
package com.victorio.createkineticwaypoints.content.network;

import net.minecraft.server.level.ServerPlayer;

public final class WaypointNetworkManager {
    private WaypointNetworkManager() {}

    /** Shared waypoints are seen by everyone, private ones by their owner. */
    public static boolean canPlayerSee(ServerPlayer player, WaypointRecord waypoint) {
        return waypoint.shared() || player.m_20148_().equals(waypoint.owner());
    }
}
