// Stand-in (host stub) for GTCEu's IWaypointHandler: a map mod's hook for GTCEu's ore-vein waypoints.
package com.gregtechceu.gtceu.integration.map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface IWaypointHandler {
    void setWaypoint(String uniqueID, String name, int color, ResourceKey<Level> dimension, int x, int y, int z);

    void removeWaypoint(String uniqueID);
}
