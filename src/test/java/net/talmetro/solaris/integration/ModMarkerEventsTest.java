/*
 * Places Waystones and Kinetic Waypoints records on the server, logs a player in and inspects the
 * client's transient markers and the S2CMarkerPacket log. At login only global, valid waystones
 * and shared or player-owned records appear, one packet each. After that, changes go out only on
 * the 100th tick, one packet per change, and a removal sends a REMOVE keyed by mod and id.
 */
package net.talmetro.solaris.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.victorio.createkineticwaypoints.content.network.WaypointNetworkSavedData;
import com.victorio.createkineticwaypoints.content.network.WaypointRecord;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.blay09.mods.waystones.api.WaystonesAPI;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.talmetro.solaris.SolarisHost;
import net.talmetro.solaris.client.waypoint.TransientMarkers;
import net.talmetro.solaris.client.waypoint.Waypoint;
import net.talmetro.solaris.network.S2CMarkerPacket;

import org.junit.jupiter.api.Test;

/** Waystones and Kinetic Waypoints show as markers, sent at login and then only when they change. */
class ModMarkerEventsTest {

    /**
     * Each fixed id names one case: activated, global, unknown, broken, shared, carried, foreign
     * and own.
     */
    private static final UUID ACTIVATED = UUID.randomUUID(), GLOBAL = UUID.randomUUID(), UNKNOWN = UUID.randomUUID(),
            BROKEN = UUID.randomUUID(), SHARED = UUID.randomUUID(), CARRIED = UUID.randomUUID(),
            FOREIGN = UUID.randomUUID(), OWN = UUID.randomUUID();

    /**
     * The global and valid flags decide whether a waystone shows without being activated.
     */
    private static WaystonesAPI.Waystone waystone(UUID id, String name, int x, boolean global, boolean valid) {
        return new WaystonesAPI.Waystone(id, name, Level.f_46428_, new BlockPos(x, 65, 0), global, valid);
    }

    /**
     * The owner and the shared flag decide whether a record shows for a given player.
     */
    private static WaypointRecord kinetic(UUID id, String name, int x, UUID owner, boolean shared) {
        return new WaypointRecord(id, name, Level.f_46428_, new BlockPos(x, 65, 5), owner, shared);
    }

    /** Marker id -> "name x y z" on the local client. */
    private static Map<String, String> shown() {
        Map<String, String> out = new TreeMap<>();
        for (Waypoint w : TransientMarkers.collect(Level.f_46428_.m_135782_())) out.put(w.id, w.name + " " + w.x + " " + w.y + " " + w.z);
        return out;
    }

    private static List<S2CMarkerPacket> markerPackets() {
        return SolarisHost.clientReceived(S2CMarkerPacket.class);
    }

    @Test
    void modWaypointsBecomeMarkersAndOnlyChangesAreSent() {
        SolarisHost.load("waystones", "create_kinetic_waypoints");
        IntegratedServer server = SolarisHost.server();
        WaypointNetworkSavedData network = WaypointNetworkSavedData.get(server.m_129783_());
        WaystonesAPI.place(waystone(ACTIVATED, "Camp", 1, false, true));
        WaystonesAPI.place(waystone(GLOBAL, "Plaza", 2, true, true));
        WaystonesAPI.place(waystone(UNKNOWN, "Hidden", 3, false, true));
        WaystonesAPI.place(waystone(BROKEN, "Ruin", 4, true, false));
        network.add(kinetic(SHARED, "Station", 5, UUID.randomUUID(), true));
        network.add(kinetic(CARRIED, "Train", 6, UUID.randomUUID(), true));
        network.add(kinetic(FOREIGN, "Secret", 7, UUID.randomUUID(), false));

        ServerPlayer dev = SolarisHost.login(server, "Dev");
        // Camp and Hidden are not yet activated by Dev, Ruin is invalid though global, and Secret
        // is unshared and owned by someone else. That leaves three markers.
        assertEquals(Map.of("marker:waystones:" + GLOBAL, "Plaza 2 65 0",
                "marker:create_kinetic_waypoints:" + SHARED, "Station 5 65 5",
                "marker:create_kinetic_waypoints:" + CARRIED, "Train 6 65 5"), shown());
        // One packet per marker shown at login.
        assertEquals(3, markerPackets().size());

        WaystonesAPI.activate(dev, ACTIVATED);
        // An unshared record still shows when Dev owns it.
        network.add(kinetic(OWN, "Mine", 8, dev.m_20148_(), false));
        // The moved position (40.7, 70.2, -12.5) is expected as "40 70 -13", each axis rounded
        // down.
        network.move(CARRIED, new Vec3(40.7, 70.2, -12.5));
        SolarisHost.tick(server, 99);
        // No change is sent after 99 ticks.
        assertEquals(3, markerPackets().size(), "nothing before the 100th tick");
        SolarisHost.tick(server, 1);
        assertEquals(Map.of("marker:waystones:" + GLOBAL, "Plaza 2 65 0",
                "marker:waystones:" + ACTIVATED, "Camp 1 65 0",
                "marker:create_kinetic_waypoints:" + SHARED, "Station 5 65 5",
                "marker:create_kinetic_waypoints:" + CARRIED, "Train 40 70 -13",
                "marker:create_kinetic_waypoints:" + OWN, "Mine 8 65 5"), shown());
        // Activation, the new record and the move add exactly three packets.
        assertEquals(6, markerPackets().size(), "only the three changes");

        WaystonesAPI.remove(GLOBAL);
        SolarisHost.tick(server, 100);
        assertEquals(7, markerPackets().size());
        // The removal packet's key omits the "marker:" prefix that the client ids carry, and the
        // client then shows 4 markers instead of 5.
        S2CMarkerPacket removal = markerPackets().get(6);
        assertEquals(List.of(S2CMarkerPacket.Op.REMOVE, "waystones:" + GLOBAL),
                List.of(SolarisHost.field(removal, "op"), SolarisHost.field(removal, "key")));
        assertEquals(4, shown().size());
    }
}
