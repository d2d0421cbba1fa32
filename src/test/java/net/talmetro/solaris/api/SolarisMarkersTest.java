/*
 * Runs the SolarisMarkers builder end to end on one server. Dev is the logged-in local client,
 * Mate and Other are remote players with Solaris, Vanilla is a player without it, and Dev and Mate
 * form a guild. Local results are read through TransientMarkers.collect for the overworld, and
 * remote ones by counting the S2CMarkerPacket messages kept on each connection. The test then
 * covers removal by key, clearing by prefix, rejected builders and keys, and expiry.
 */
package net.talmetro.solaris.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.talmetro.solaris.SolarisHost;
import net.talmetro.solaris.client.waypoint.TransientMarkers;
import net.talmetro.solaris.client.waypoint.Waypoint;
import net.talmetro.solaris.network.S2CMarkerPacket;

import org.junit.jupiter.api.Test;

/** Custom markers reach the local client's TransientMarkers and are kept for remote players. */
class SolarisMarkersTest {

    private static final ResourceLocation OVERWORLD = Level.f_46428_.m_135782_();

    /**
     * Ids come back in collect's order, and each is the key with a marker: prefix.
     */
    private static List<String> shown() {
        return TransientMarkers.collect(OVERWORLD).stream().map(w -> w.id).toList();
    }

    /**
     * The smallest valid builder: the key doubles as the name, at a fixed overworld position.
     */
    private static SolarisMarkers.Builder marker(String key) {
        return SolarisMarkers.marker(key).name(key).at(OVERWORLD, 8, 64, -8);
    }

    private static int count(ServerPlayer p) {
        return SolarisHost.received(p, S2CMarkerPacket.class).size();
    }

    @Test
    void builderSendsToOneManyGuildAndAllThenRemovesAndClears() throws InterruptedException {
        SolarisHost.load("guilds");
        IntegratedServer server = SolarisHost.server();
        ServerPlayer dev = SolarisHost.login(server, "Dev");
        ServerPlayer mate = SolarisHost.join(server, "Mate");
        ServerPlayer other = SolarisHost.join(server, "Other");
        ServerPlayer vanilla = server.m_6846_().join("Vanilla", false);
        SolarisHost.guild("Crew", dev, mate);

        SolarisMarkers.marker("quest:core").name("Core").at(OVERWORLD, 128, 70, -32).color("ffaa33").icon("STAR")
                .category("Quest").sendTo(dev);
        Waypoint core = TransientMarkers.collect(OVERWORLD).get(0);
        // The color given as ffaa33 comes back upper-cased, and a marker sent through this API
        // arrives locked.
        assertEquals(List.of("marker:quest:core", "Core", 128, 70, -32, "FFAA33", "STAR", "Quest", true),
                List.of(core.id, core.name, core.x, core.y, core.z, core.color, core.icon, core.category, core.locked));
        // collect filters by dimension, so the nether shows none of the overworld markers.
        assertTrue(TransientMarkers.collect(Level.f_46429_.m_135782_()).isEmpty());

        marker("quest:many").sendTo(List.of(dev, other));
        marker("quest:guild").sendToGuild(dev);
        marker("event:all").sendToAll(server);
        assertEquals(List.of("marker:quest:core", "marker:quest:many", "marker:quest:guild", "marker:event:all"), shown());
        // Mate receives quest:guild and event:all, Other receives quest:many and event:all, and
        // Vanilla receives nothing, not even from sendToAll.
        assertEquals(2, count(mate));
        assertEquals(2, count(other));
        assertEquals(0, count(vanilla));

        SolarisMarkers.remove(dev, "quest:core");
        assertEquals(List.of("marker:quest:many", "marker:quest:guild", "marker:event:all"), shown());
        // The prefix quest: removes both remaining quest markers at once and leaves event:all in
        // place.
        SolarisMarkers.clear(dev, "quest:");
        assertEquals(List.of("marker:event:all"), shown());
        SolarisMarkers.removeFromAll(server, "event:all");
        assertEquals(List.of(), shown());
        // Mate's third packet is the REMOVE that follows its two adds, and it carries the bare key
        // without the marker: prefix.
        S2CMarkerPacket removal = SolarisHost.received(mate, S2CMarkerPacket.class).get(2);
        assertEquals(List.of(S2CMarkerPacket.Op.REMOVE, "event:all"), List.of(SolarisHost.field(removal, "op"), SolarisHost.field(removal, "key")));

        // A builder with neither name nor position throws before anything is sent, whoever the
        // target is, so Mate's count moves only from the earlier removal, to 3.
        assertThrows(IllegalStateException.class, () -> SolarisMarkers.marker("quest:nowhere").sendTo(List.of(mate, other)));
        assertThrows(IllegalStateException.class, () -> SolarisMarkers.marker("quest:nowhere").sendTo(vanilla));
        assertEquals(3, count(mate));
        // A key needs a colon with a non-empty part before it, and mod: followed by 61 characters
        // is over the length limit.
        for (String bad : List.of("nocolon", ":name", "mod:" + "x".repeat(61))) {
            assertThrows(IllegalArgumentException.class, () -> SolarisMarkers.marker(bad), bad);
        }

        marker("quest:brief").expiresAfterTicks(1).sendTo(dev);
        marker("quest:lasting").sendTo(dev);
        assertEquals(List.of("marker:quest:brief", "marker:quest:lasting"), shown());
        // No tick runs here, so the one-tick lifetime can only pass by elapsed time, and 80 ms is
        // longer than one 50 ms game tick.
        Thread.sleep(80);
        assertEquals(List.of("marker:quest:lasting"), shown());
    }
}
