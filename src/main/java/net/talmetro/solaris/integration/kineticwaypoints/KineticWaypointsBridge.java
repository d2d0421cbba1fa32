package net.talmetro.solaris.integration.kineticwaypoints;

import com.victorio.createkineticwaypoints.content.network.WaypointNetworkManager;
import com.victorio.createkineticwaypoints.content.network.WaypointNetworkSavedData;
import com.victorio.createkineticwaypoints.content.network.WaypointPositionResolver;
import com.victorio.createkineticwaypoints.content.network.WaypointRecord;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.talmetro.solaris.integration.MarkerSync;

/**
 * Reads Kinetic Waypoints' network and converts the waypoints a player can see into Solaris's own
 * marker model.
 */
final class KineticWaypointsBridge {

    private KineticWaypointsBridge() {}

    /**
     * Keys are prefixed with the mod id so they never match the "waystones:" keys of the other
     * source.
     */
    static Map<String, MarkerSync.Marker> collect(ServerPlayer player) {
        Map<String, MarkerSync.Marker> desired = new HashMap<>();
        for (WaypointRecord waypoint : WaypointNetworkSavedData.get(player.m_284548_()).all()) {
            // Skip waypoints this player isn't allowed to see.
            if (!WaypointNetworkManager.canPlayerSee(player, waypoint)) {
                continue;
            }
            // A null or blank name gets a fixed label, so the marker is never unnamed.
            String name = waypoint.name() != null && !waypoint.name().isBlank() ? waypoint.name() : "Kinetic Waypoint";
            desired.put("create_kinetic_waypoints:" + waypoint.id(),
                new MarkerSync.Marker(name, waypoint.dimension().m_135782_(), position(player, waypoint)));
        }
        return desired;
    }

    /**
     * Prefers the resolved global position. Any null along the way (level, resolution or vector)
     * falls back to the stored pos.
     */
    private static BlockPos position(ServerPlayer player, WaypointRecord waypoint) {
        ServerLevel level = player.f_8924_.m_129880_(waypoint.dimension());
        if (level != null) {
            WaypointPositionResolver.ResolvedWaypoint resolved = WaypointPositionResolver.resolve(level, waypoint);
            if (resolved != null) {
                Vec3 position = resolved.globalPosition();
                if (position != null) {
                    return BlockPos.m_274446_(position); // resolved position may differ from the stored one
                }
            }
        }
        // Level missing or position unresolved: fall back to the stored position.
        return waypoint.pos();
    }
}
