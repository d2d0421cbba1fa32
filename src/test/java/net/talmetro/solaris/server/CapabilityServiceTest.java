/*
 * Checks the five capability values the client holds, read through capabilities(), as server
 * config and guild membership change. Exploration and vein sharing need a guild, while player
 * positions follow PLAYER_VISIBILITY. A logout resets every value, and a fresh login applies each
 * config setting independently of the others.
 */
package net.talmetro.solaris.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.guilds.api.GuildsApi;

import java.util.List;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.talmetro.solaris.SolarisHost;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.config.SolarisServerConfig.PlayerVisibility;

import org.junit.jupiter.api.Test;

/** The client's ServerCapabilities follow the config and guild membership, and are cleared at logout. */
class CapabilityServiceTest {

    /** deathMarkers, sharedExploration, sharedVeins, playerPositions, upload rate as the client holds them. */
    private static List<Object> capabilities() {
        // The order here is fixed because every assertion compares against a positional list in
        // the same order.
        return List.of(ServerCapabilities.serverDeathMarkers(), ServerCapabilities.sharedExploration(),
                ServerCapabilities.sharedVeins(), ServerCapabilities.playerPositions(),
                ServerCapabilities.uploadChunksPerSecond());
    }

    @Test
    void flagsFollowConfigAndGuildAndAreClearedAtLogout() {
        SolarisHost.load("guilds");
        SolarisServerConfig.SERVER_DEATH_MARKERS.set(false);
        SolarisServerConfig.PLAYER_VISIBILITY.set(PlayerVisibility.GUILD);
        SolarisServerConfig.SHARED_EXPLORATION_ENABLED.set(true);
        SolarisServerConfig.SHARED_VEINS_ENABLED.set(true);
        SolarisServerConfig.SHARED_EXPLORATION_UPLOAD_PER_SECOND.set(77);
        IntegratedServer server = SolarisHost.server();
        ServerPlayer dev = SolarisHost.login(server, "Dev");
        ServerPlayer mate = SolarisHost.join(server, "Mate");
        // Under GUILD visibility, positions are already on without a guild, but both sharing flags
        // stay off until there is one.
        assertEquals(List.of(false, false, false, true, 77), capabilities(), "no guild, no sharing");

        SolarisHost.guild("Crew", dev, mate);
        // The guild change is only expected to show after ticks pass; 40 ticks give the server's
        // membership check time to resend capabilities.
        SolarisHost.tick(server, 40);
        assertEquals(List.of(false, true, true, true, 77), capabilities());

        GuildsApi.leave(dev.m_20148_());
        SolarisHost.tick(server, 40);
        assertEquals(List.of(false, false, false, true, 77), capabilities());

        SolarisHost.client().logout();
        // After logout every flag is false and the upload rate is 0, so nothing from the last
        // server lingers on the client.
        assertEquals(List.of(false, false, false, false, 0), capabilities());

        SolarisServerConfig.SERVER_DEATH_MARKERS.set(true);
        SolarisServerConfig.PLAYER_VISIBILITY.set(PlayerVisibility.OFF);
        SolarisServerConfig.SHARED_EXPLORATION_ENABLED.set(false);
        // Membership is set before the login, with no ticks in between, so the login itself must
        // read the guild.
        GuildsApi.join(dev.m_20148_(), GuildsApi.create("Crew"));
        SolarisHost.login(server, "Dev");
        // Death markers are on, exploration is off by its own setting, veins are on through the
        // guild, positions are off under OFF, and the rate is still 77.
        assertEquals(List.of(true, false, true, false, 77), capabilities(), "each sharing bit follows its own setting");
    }
}
