/*
 * Tests death markers. When a player dies, the server sends an S2CDeathMarkerPacket to that
 * player. If SHARE_DEATHS_WITH_GUILD is on, guild-mates get one too. The client adds a DANGER
 * waypoint, in category Deaths for its own death and Guild Deaths for a mate's, unless the
 * client's DEATH_MARKERS option is off. describe flattens a waypoint into a comparable string.
 */
package net.talmetro.solaris.server.waypoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.talmetro.solaris.SolarisHost;
import net.talmetro.solaris.client.waypoint.Waypoint;
import net.talmetro.solaris.client.waypoint.WaypointManager;
import net.talmetro.solaris.config.SolarisConfig;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.network.S2CDeathMarkerPacket;

import org.junit.jupiter.api.Test;

/** A death marks the map of the dying player and, when shared, of the guild-mates. */
class DeathMarkerServiceTest {

    private static String describe(Waypoint w) {
        return w.name + " " + w.category + " " + w.icon + " " + w.x + "," + w.y + "," + w.z;
    }

    @Test
    void deathMarksTheMapsOfThePlayerAndTheGuild() {
        SolarisHost.load("guilds");
        SolarisServerConfig.SHARE_DEATHS_WITH_GUILD.set(true);
        SolarisConfig.DEATH_MARKERS.set(true);
        IntegratedServer server = SolarisHost.server();
        ServerPlayer dev = SolarisHost.login(server, "Dev");
        ServerPlayer mate = SolarisHost.join(server, "Mate");
        SolarisHost.guild("Crew", dev, mate);
        // The markers are floored to block coordinates: 10.5,64,-20.5 gives 10,64,-21, and
        // -3.5,70,4.5 gives -4,70,4.
        dev.setPos(10.5, 64, -20.5);
        mate.setPos(-3.5, 70, 4.5);

        dev.die();
        mate.die();

        // The packet to Mate about Dev's death carries Dev's name and own set to false.
        S2CDeathMarkerPacket toMate = SolarisHost.received(mate, S2CDeathMarkerPacket.class).get(0);
        assertEquals("Dev", SolarisHost.field(toMate, "playerName"));
        assertEquals(false, SolarisHost.field(toMate, "own"));
        // The client is Dev. Its own death is named "Death"; Mate's death is named "Death: Mate"
        // and filed under Guild Deaths.
        assertEquals(List.of("Death Deaths DANGER 10,64,-21", "Death: Mate Guild Deaths DANGER -4,70,4"),
                WaypointManager.getAll().stream().map(DeathMarkerServiceTest::describe).toList());
    }

    @Test
    void canceledOrUnsharedDeathsAndTheClientOptionLeaveNoMarker() {
        SolarisHost.load("guilds");
        IntegratedServer server = SolarisHost.server();
        ServerPlayer dev = SolarisHost.login(server, "Dev");
        ServerPlayer doomed = SolarisHost.join(server, "Doomed");
        ServerPlayer mate = SolarisHost.join(server, "Mate");
        SolarisHost.guild("Crew", dev, doomed, mate);
        // Cancels Doomed's death at the highest priority, so die returns false and no marker
        // packet is sent.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, LivingDeathEvent.class, e -> {
            if (e.getEntity() == doomed) e.setCanceled(true);
        });
        SolarisServerConfig.SHARE_DEATHS_WITH_GUILD.set(true);
        assertFalse(doomed.die());
        assertEquals(0, SolarisHost.received(doomed, S2CDeathMarkerPacket.class).size());

        SolarisServerConfig.SHARE_DEATHS_WITH_GUILD.set(false);
        // With sharing off, the dying player still gets their own marker packet.
        mate.die();
        assertEquals(1, SolarisHost.received(mate, S2CDeathMarkerPacket.class).size());
        SolarisConfig.DEATH_MARKERS.set(false);
        // The client still receives Dev's own packet, the only one since Mate's death was not
        // shared, but with DEATH_MARKERS off no waypoint is added.
        dev.die();

        assertEquals(1, SolarisHost.clientReceived(S2CDeathMarkerPacket.class).size());
        assertEquals(List.of(), WaypointManager.getAll());
    }
}
