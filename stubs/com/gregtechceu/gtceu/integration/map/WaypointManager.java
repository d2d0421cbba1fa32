// Stand-in (host stub) for GTCEu's WaypointManager: passes GTCEu's vein waypoints to every registered handler.
package com.gregtechceu.gtceu.integration.map;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class WaypointManager {
    private static final List<IWaypointHandler> HANDLERS = new CopyOnWriteArrayList<>();

    private WaypointManager() {}

    public static void registerWaypointHandler(IWaypointHandler handler) {
        HANDLERS.add(handler);
    }

    public static void setWaypoint(String key, String name, int color, ResourceKey<Level> dimension, int x, int y, int z) {
        for (IWaypointHandler h : HANDLERS) h.setWaypoint(key, name, color, dimension, x, y, z);
    }

    public static void removeWaypoint(String key) {
        for (IWaypointHandler h : HANDLERS) h.removeWaypoint(key);
    }
}
