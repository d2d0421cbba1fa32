/*
 * Turns GTCEu vein waypoint calls into Solaris waypoints in the "GT Veins" category. Each vein is
 * recorded and passed to SharedVeinClient before the placement check, so it is kept even when no
 * waypoint is placed.
 */
package net.talmetro.solaris.integration.gtceu;

import com.gregtechceu.gtceu.integration.map.IWaypointHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.talmetro.solaris.client.waypoint.Waypoint;
import net.talmetro.solaris.client.waypoint.WaypointManager;
import net.talmetro.solaris.common.SharedVeinClient;
import net.talmetro.solaris.common.SharedVeinEntry;

public class SolarisWaypointHandler implements IWaypointHandler {

    @Override
    public void setWaypoint(String uniqueID, String name, int color, ResourceKey<Level> dimension, int x, int y, int z) {
        WaypointManager.remove(uniqueID);
        // GTCEu names no ore item, so the vein travels with an empty item id.
        GtVeinRegistry.record(new SharedVeinEntry(dimension.m_135782_().toString(), x, y, z, name, color, ""));
        SharedVeinClient.onLocalVein(dimension.m_135782_().toString(), new BlockPos(x, y, z), name, color, "");
        // A failed check leaves the vein recorded but adds no waypoint.
        if (!WaypointManager.canPlace(dimension.m_135782_())) return;
        // The colour is masked to RGB and written as six hex digits, e.g. 0xFF12AB34 becomes
        // "12AB34".
        Waypoint wp = new Waypoint(name, dimension.m_135782_(), x, y, z, String.format("%06X", color & 0xFFFFFF));
        wp.id = uniqueID;

        wp.category = "GT Veins";
        WaypointManager.add(wp);
    }

    @Override
    public void removeWaypoint(String uniqueID) {
        WaypointManager.remove(uniqueID);
    }
}
