/*
 * Tests operator-managed server waypoints. ServerWaypointService.put stores an entry, and the
 * whole list goes in an S2CServerWaypointsPacket to each client that runs Solaris, at login and
 * after every change. Clients show the entries as locked waypoints with a "server:" id prefix.
 * Removal through C2SRemoveServerWaypointPacket is refused until the sender has permission level
 * 2. The second test restarts the server on the same world folder and logs in twice.
 */
package net.talmetro.solaris.server.waypoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.talmetro.solaris.SolarisHost;
import net.talmetro.solaris.client.waypoint.Waypoint;
import net.talmetro.solaris.client.waypoint.WaypointManager;
import net.talmetro.solaris.network.C2SRemoveServerWaypointPacket;
import net.talmetro.solaris.network.S2CServerWaypointsPacket;
import net.talmetro.solaris.network.SolarisNetwork;
import net.talmetro.solaris.server.ServerWaypointData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Server waypoints reach every Solaris client, only operators remove them, and both lists persist. */
class ServerWaypointServiceTest {

    @AfterEach
    void logout() {
        SolarisHost.client().logout();
    }

    /**
     * The name is the key in upper case; coordinates, colour, icon and category are fixed.
     */
    private static ServerWaypointData.Entry entry(String key) {
        return new ServerWaypointData.Entry(key, key.toUpperCase(), "minecraft:overworld", 10, 64, -10, "33AAFF", "STAR", "Server");
    }

    private static List<String> clientIds() {
        return WaypointManager.getAll().stream().map(w -> w.id).toList();
    }

    @Test
    void sentAtLoginBroadcastAndRemovedOnlyByOperators() {
        SolarisHost.load("guilds");
        IntegratedServer server = SolarisHost.server();
        // The entry is stored before anyone logs in, so the client gets it with the login sync.
        ServerWaypointService.put(server, entry("spawn"));
        ServerPlayer dev = SolarisHost.login(server, "Dev");
        ServerPlayer mate = SolarisHost.join(server, "Mate");
        ServerPlayer vanilla = server.m_6846_().join("Vanilla", false);
        Waypoint mirrored = WaypointManager.getAll().get(0);
        assertEquals("server:spawn", mirrored.id);
        assertTrue(mirrored.locked);
        assertEquals(List.of(10, 64, -10), List.of(mirrored.x, mirrored.y, mirrored.z));

        ServerWaypointService.put(server, entry("mine"));
        assertEquals(List.of("server:spawn", "server:mine"), clientIds());
        List<S2CServerWaypointsPacket> toMate = SolarisHost.received(mate, S2CServerWaypointsPacket.class);
        // The second packet holds both entries: every change resends the full list.
        assertEquals(2, toMate.size(), "at login and on put");
        assertEquals(2, SolarisHost.<List<?>>field(toMate.get(1), "entries").size());
        // A player joined this way receives no server-waypoint packets.
        assertTrue(SolarisHost.received(vanilla, S2CServerWaypointsPacket.class).isEmpty());

        SolarisNetwork.CHANNEL.sendToServer(new C2SRemoveServerWaypointPacket("mine"));
        // The refusal goes to the action bar and leaves both entries stored.
        assertEquals(List.of("Only operators can delete server waypoints."), dev.actionBarMessages());
        assertEquals(2, ServerWaypointService.all(server).size());

        // Level 2 is enough for the same removal to succeed and reach the client.
        dev.setPermissionLevel(2);
        SolarisNetwork.CHANNEL.sendToServer(new C2SRemoveServerWaypointPacket("mine"));
        assertEquals(List.of(entry("spawn")), ServerWaypointService.all(server));
        assertEquals(List.of("server:spawn"), clientIds());
    }

    @Test
    void listSurvivesRestartAndClientListIsReadBackAfterRelogin() {
        Path game = SolarisHost.load("guilds");
        Path world = game.resolve("kept");
        IntegratedServer server = SolarisHost.server(world);
        ServerWaypointService.put(server, entry("hub"));
        // The list stored before the stop is read back when a new server opens the same world.
        server.stop();

        server = SolarisHost.server(world);
        assertEquals(List.of(entry("hub")), ServerWaypointService.all(server));
        SolarisHost.login(server, "Dev");
        // The player's own waypoint carries a null id, which separates it from the mirrored hub.
        WaypointManager.add(new Waypoint("Home", new ResourceLocation("minecraft:overworld"), 1, 64, 1, "FFFFFF"));
        SolarisHost.client().logout();

        // The second login syncs the hub again, yet it appears only once next to the own waypoint
        // read back from disk.
        SolarisHost.login(server, "Dev");
        List<Waypoint> back = WaypointManager.getAll();
        assertEquals(2, back.size(), "the mirrored hub once, and the player's own");
        assertEquals("Home", back.stream().filter(w -> w.id == null).findFirst().orElseThrow().name);
    }
}
