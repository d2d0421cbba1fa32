/*
 * Feeds GTCEu's map waypoint calls through Solaris and checks the client waypoints that result. A
 * second set with the same id replaces the first instead of adding one, and a remove deletes it.
 * Once the "waypoints" feature is lowered to VISIBLE for the player in that dimension, a set
 * places nothing on the map, while GtVeinRegistry still records the vein.
 */
package net.talmetro.solaris.integration.gtceu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.talmetro.solaris.SolarisHost;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.client.waypoint.Waypoint;
import net.talmetro.solaris.client.waypoint.WaypointManager;
import net.talmetro.solaris.server.SolarisFeatureStateData;
import net.talmetro.solaris.server.SolarisServerAPI;

import org.junit.jupiter.api.Test;

/** GTCEu's vein waypoints through SolarisWaypointHandler. */
class SolarisWaypointHandlerTest {

    @Test
    void gtceuSetsReplacesAndRemovesVeinWaypoints() {
        SolarisHost.load("gtceu");
        IntegratedServer server = SolarisHost.server();
        ServerPlayer dev = SolarisHost.login(server, "Dev");

        com.gregtechceu.gtceu.integration.map.WaypointManager.setWaypoint("gt:1", "Copper", 0xFF12AB34, Level.f_46428_, 10, 40, 20);
        // Same id "gt:1" with a new name: the list must still hold exactly one waypoint, and it
        // carries the second name.
        com.gregtechceu.gtceu.integration.map.WaypointManager.setWaypoint("gt:1", "Copper Vein", 0xFF12AB34, Level.f_46428_, 10, 40, 20);
        List<Waypoint> all = WaypointManager.getAll();
        assertEquals(1, all.size());
        Waypoint vein = all.get(0);
        assertEquals("gt:1", vein.id);
        assertEquals("Copper Vein", vein.name);
        assertEquals("GT Veins", vein.category);
        // Only the RGB part of the ARGB value is kept: 0xFF12AB34 is expected as "12AB34".
        assertEquals("12AB34", vein.color);
        assertEquals("minecraft:overworld", vein.dimension);

        com.gregtechceu.gtceu.integration.map.WaypointManager.removeWaypoint("gt:1");
        assertTrue(WaypointManager.getAll().isEmpty());

        // Placement refused in the overworld: no waypoint, but the vein is still known.
        SolarisFeatureStateData.get(server.m_129783_())
                .set(dev.m_20148_(), Level.f_46428_.m_135782_(), "waypoints", SolarisFeatureState.VISIBLE);
        // Sent before the next setWaypoint so that the client side already holds the VISIBLE state
        // when the vein arrives.
        SolarisServerAPI.syncToClient(dev);
        com.gregtechceu.gtceu.integration.map.WaypointManager.setWaypoint("gt:2", "Tin", 0xFF00FF00, Level.f_46428_, -5, 30, 7);
        assertTrue(WaypointManager.getAll().isEmpty());
        // The vein is recorded with its name and x even though no waypoint was placed for it.
        assertTrue(GtVeinRegistry.snapshotAll().stream().anyMatch(v -> v.name().equals("Tin") && v.x() == -5));
    }
}
