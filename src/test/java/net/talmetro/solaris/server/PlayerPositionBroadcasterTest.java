/*
 * Checks which players end up in S2CPlayerPositionsPacket and on the local client's map. In GUILD
 * mode only guild-mates within PLAYER_MAX_RANGE are kept. Sneaking, invisible and spectating
 * players, and players in blocked dimensions, are left out. An empty packet is sent once when the
 * last visible player disappears, and ALL mode sends one packet per interval. server() resets the
 * interval, so tick counts in each test start from zero.
 */
package net.talmetro.solaris.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.talmetro.solaris.SolarisHost;
import net.talmetro.solaris.client.player.RemotePlayerTracker;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.config.SolarisServerConfig.PlayerVisibility;
import net.talmetro.solaris.network.S2CPlayerPositionsPacket;

import org.junit.jupiter.api.Test;

/** Player positions by visibility, range and the players' state, drawn on the local client's map. */
class PlayerPositionBroadcasterTest {

    /** A new world; one tick with visibility OFF restarts the broadcaster's interval. */
    private static IntegratedServer server(PlayerVisibility mode, int updateTicks, int range) {
        SolarisHost.load("guilds");
        SolarisServerConfig.PLAYER_VISIBILITY.set(PlayerVisibility.OFF);
        IntegratedServer server = SolarisHost.server();
        // This tick runs with visibility OFF before the real mode is set, so the interval restarts
        // and the first broadcast lands exactly updateTicks ticks later.
        server.tick();
        SolarisServerConfig.PLAYER_VISIBILITY.set(mode);
        SolarisServerConfig.PLAYER_UPDATE_TICKS.set(updateTicks);
        SolarisServerConfig.PLAYER_MAX_RANGE.set(range);
        SolarisServerConfig.PLAYER_BLOCKED_DIMENSIONS.set(List.of());
        return server;
    }

    private static List<S2CPlayerPositionsPacket> received(ServerPlayer player) {
        return SolarisHost.received(player, S2CPlayerPositionsPacket.class);
    }

    private static List<String> names(S2CPlayerPositionsPacket packet) {
        List<S2CPlayerPositionsPacket.Entry> entries = SolarisHost.field(packet, "entries");
        // Sorted so the assertions do not depend on the order in which the server lists players.
        return entries.stream().map(S2CPlayerPositionsPacket.Entry::name).sorted().toList();
    }

    @Test
    void guildMatesInRangeReachTheLocalMap() {
        IntegratedServer server = server(PlayerVisibility.GUILD, 5, 300);
        ServerPlayer dev = SolarisHost.login(server, "Dev");
        ServerPlayer mate = SolarisHost.join(server, "Mate");
        ServerPlayer farMate = SolarisHost.join(server, "FarMate");
        SolarisHost.join(server, "Stranger").setPos(3.5, 64, 0.5); // the client tracks them, no guild
        SolarisHost.guild("Crew", dev, mate, farMate);
        mate.setPos(200.5, 64, 7.5); // in range, beyond what the client tracks
        // With a range of 300, x 200.5 is inside and x 400.5 is outside.
        farMate.setPos(400.5, 64, 0.5); // out of range

        SolarisHost.tick(server, 5);

        List<S2CPlayerPositionsPacket> got = SolarisHost.clientReceived(S2CPlayerPositionsPacket.class);
        assertEquals(1, got.size());
        // Only Mate: Stranger has no guild, FarMate is out of range, and Dev is not sent its own
        // position.
        assertEquals(List.of("Mate"), names(got.get(0)));
        // The map takes its entries from the packet: Stranger, though near and tracked by the
        // client, is not drawn, and Mate's coordinates match what the server sent.
        List<RemotePlayerTracker.MapPlayer> shown = RemotePlayerTracker.collect(SolarisHost.client());
        assertEquals(1, shown.size());
        assertEquals("Mate", shown.get(0).name());
        assertEquals(200.5, shown.get(0).x());
        assertEquals(7.5, shown.get(0).z());
    }

    @Test
    void hiddenPlayersAreLeftOutAndOneClearingPacketFollows() {
        IntegratedServer server = server(PlayerVisibility.GUILD, 5, 0);
        SolarisServerConfig.PLAYER_BLOCKED_DIMENSIONS.set(List.of("minecraft:the_nether"));
        ServerPlayer watcher = SolarisHost.join(server, "Watcher");
        ServerPlayer shown = SolarisHost.join(server, "Shown");
        ServerPlayer sneaking = SolarisHost.join(server, "Sneaking");
        ServerPlayer invisible = SolarisHost.join(server, "Invisible");
        ServerPlayer spectator = SolarisHost.join(server, "Spectator");
        ServerPlayer netherA = SolarisHost.join(server, "NetherA");
        ServerPlayer netherB = SolarisHost.join(server, "NetherB");
        SolarisHost.guild("Crew", watcher, shown, sneaking, invisible, spectator, netherA, netherB);
        sneaking.setShiftKeyDown(true);
        invisible.setInvisible(true);
        spectator.setSpectator(true);
        netherA.teleportTo(server.m_129880_(Level.f_46429_), 0.5, 64, 0.5);
        // Both nether players now sit in the dimension listed in PLAYER_BLOCKED_DIMENSIONS.
        netherB.teleportTo(server.m_129880_(Level.f_46429_), 8.5, 64, 0.5);

        SolarisHost.tick(server, 5);
        assertEquals(List.of("Shown"), names(received(watcher).get(0)));
        // A player in a blocked dimension gets no packet at all, not even an empty one.
        assertEquals(List.of(), received(netherA));

        shown.setShiftKeyDown(true);
        // 15 ticks are three intervals of 5, yet only one more packet arrives: the empty one that
        // clears Shown, with no repeats while nothing is visible.
        SolarisHost.tick(server, 15);
        assertEquals(2, received(watcher).size());
        assertEquals(List.of(), names(received(watcher).get(1)));
    }

    @Test
    void allModeShowsEveryoneOncePerInterval() {
        IntegratedServer server = server(PlayerVisibility.ALL, 10, 0);
        ServerPlayer watcher = SolarisHost.join(server, "Watcher");
        SolarisHost.join(server, "Stranger");
        // Joined through the player list directly rather than through SolarisHost.join; the last
        // assertion expects this player to receive nothing.
        ServerPlayer vanilla = server.m_6846_().join("Vanilla", false);

        // Nine ticks are one short of the interval of 10, so no packet has been sent yet.
        SolarisHost.tick(server, 9);
        assertEquals(0, received(watcher).size());
        SolarisHost.tick(server, 1);
        // Watcher is left out of its own packet, and the names are sorted into a fixed order.
        assertEquals(List.of("Stranger", "Vanilla"), names(received(watcher).get(0)));
        SolarisHost.tick(server, 10);
        // One more full interval adds exactly one packet.
        assertEquals(2, received(watcher).size());
        assertEquals(0, received(vanilla).size());
    }
}
