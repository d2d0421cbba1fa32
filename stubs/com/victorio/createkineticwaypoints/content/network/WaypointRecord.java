// Stand-in (host stub) for Create: Kinetic Waypoints' WaypointRecord: one waypoint of the network, owned by a
// player and either shared or private.
package com.victorio.createkineticwaypoints.content.network;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record WaypointRecord(UUID id, String name, ResourceKey<Level> dimension, BlockPos pos, UUID owner, boolean shared) {
}
