/*
 * Tests pings end to end. The client sends a C2SPingPacket, either with given coordinates or
 * through PingTracker.sendPing, which aims from where the player looks. The server's PingService
 * applies the audience setting, the cooldown, the maximum distance and each recipient's feature
 * state. Each recipient gets an S2CPingPacket, and the client's PingTracker shows the pings and
 * action-bar notices. Each test loads guilds, sets the audience and starts a server. The client is
 * logged out after every test, so the next login starts from a logged-out client.
 */
package net.talmetro.solaris.server.players;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.talmetro.solaris.SolarisHost;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.client.ping.PingTracker;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.config.SolarisServerConfig.PingAudience;
import net.talmetro.solaris.network.C2SPingPacket;
import net.talmetro.solaris.network.S2CPingPacket;
import net.talmetro.solaris.network.SolarisNetwork;
import net.talmetro.solaris.server.SolarisFeatureStateData;
import net.talmetro.solaris.server.SolarisServerAPI;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A ping from the client reaches a guild-mate and the sender, once per cooldown; the rules of PingService. */
class PingTest {

    /**
     * Dimension id used for the feature states and the client ping below.
     */
    private static final ResourceLocation OVERWORLD = Level.f_46428_.m_135782_();

    @AfterEach
    void logout() {
        // Logs the client out so the next test's login does not meet a session left over from this
        // one.
        SolarisHost.client().logout();
    }

    /**
     * Sends the given block coordinates directly, skipping the look-based aim of
     * PingTracker.sendPing.
     */
    private static void ping(int x, int y, int z) {
        SolarisNetwork.CHANNEL.sendToServer(new C2SPingPacket(x, y, z));
    }

    @Test
    void pingReachesMateAndSenderOncePerCooldown() {
        SolarisHost.load("guilds");
        SolarisServerConfig.PING_AUDIENCE.set(PingAudience.GUILD);
        IntegratedServer server = SolarisHost.server();
        ServerPlayer dev = SolarisHost.login(server, "Dev");
        ServerPlayer mate = SolarisHost.join(server, "Mate");
        SolarisHost.guild("Crew", dev, mate);
        Minecraft mc = SolarisHost.client();
        // Pitch 60 aims sendPing down at the ground; the ping shown lands at y 64.
        dev.setRot(0, 60);
        SolarisHost.tick(server, 1);

        PingTracker.sendPing(mc);
        // The second ping falls inside the cooldown, so Mate gets exactly one packet.
        PingTracker.sendPing(mc);

        List<S2CPingPacket> toMate = SolarisHost.received(mate, S2CPingPacket.class);
        assertEquals(1, toMate.size());
        assertEquals("Dev", SolarisHost.field(toMate.get(0), "senderName"));
        // The sender's own ping is drawn on their map but raises no action-bar notice.
        List<PingTracker.Ping> shown = PingTracker.collect(mc);
        assertEquals(1, shown.size());
        assertEquals(64, shown.get(0).y());
        assertTrue(mc.f_91074_.actionBarMessages().isEmpty(), "no notice for one's own ping");

        // Changing the audience to OFF takes effect on the running server. The next ping is
        // refused in chat instead of being sent.
        SolarisServerConfig.PING_AUDIENCE.set(PingAudience.OFF);
        SolarisHost.tick(server, 40);
        PingTracker.sendPing(mc);
        assertTrue(dev.chatMessages().contains("Pings are disabled on this server."));
    }

    @Test
    void noOnlineMatesTellsSenderAndStillStartsCooldown() {
        SolarisHost.load("guilds");
        SolarisServerConfig.PING_AUDIENCE.set(PingAudience.GUILD);
        IntegratedServer server = SolarisHost.server();
        ServerPlayer solo = SolarisHost.login(server, "Solo");
        SolarisHost.tick(server, 1);

        // With no guild, the ping reaches nobody, but the sender gets a chat notice and, as the
        // next steps show, a cooldown starts.
        ping(0, 64, 0);
        assertTrue(solo.chatMessages().contains("No online guild-mates to ping."));

        ServerPlayer friend = SolarisHost.join(server, "Friend");
        SolarisHost.guild("Pair", solo, friend);
        ping(0, 64, 0);
        assertTrue(SolarisHost.received(friend, S2CPingPacket.class).isEmpty(), "still cooling down");
        // Ticking exactly the configured cooldown is enough for the next ping to go through.
        SolarisHost.tick(server, SolarisServerConfig.PING_COOLDOWN_TICKS.get());
        ping(0, 64, 0);
        assertEquals(1, SolarisHost.received(friend, S2CPingPacket.class).size());
    }

    @Test
    void pingBeyondMaxDistanceIsDroppedWithoutCooldown() {
        SolarisHost.load("guilds");
        SolarisServerConfig.PING_AUDIENCE.set(PingAudience.ALL);
        SolarisServerConfig.PING_MAX_DISTANCE.set(16);
        IntegratedServer server = SolarisHost.server();
        ServerPlayer far = SolarisHost.login(server, "Far");
        ServerPlayer other = SolarisHost.join(server, "Other");
        // The player's block is 0,64,0. The target at x 17 is 17 blocks away along x and is
        // dropped; x 16 is exactly the limit of 16 and is sent.
        far.setPos(0.5, 64.5, 0.5);
        SolarisHost.tick(server, 1);

        ping(17, 64, 0);
        assertTrue(SolarisHost.received(other, S2CPingPacket.class).isEmpty());
        // This second ping is sent right after the dropped one, so a dropped ping starts no
        // cooldown.
        ping(16, 64, 0);
        assertEquals(1, SolarisHost.received(other, S2CPingPacket.class).size(), "exactly max away is allowed");
    }

    @Test
    void allAudienceReachesOnlyPlayersInTheDimensionWithSolarisWhoMaySeePings() {
        SolarisHost.load("guilds");
        SolarisServerConfig.PING_AUDIENCE.set(PingAudience.ALL);
        IntegratedServer server = SolarisHost.server();
        SolarisHost.login(server, "Caller");
        ServerPlayer near = SolarisHost.join(server, "Near");
        // Joined without going through SolarisHost.join; this player gets no ping.
        ServerPlayer vanilla = server.m_6846_().join("Vanilla", false);
        ServerPlayer away = SolarisHost.join(server, "Away");
        away.teleportTo(server.m_129880_(Level.f_46429_), 0, 64, 0);
        ServerPlayer viewer = SolarisHost.join(server, "Viewer");
        ServerPlayer blind = SolarisHost.join(server, "Blind");
        ServerPlayer muted = SolarisHost.join(server, "Muted");
        SolarisFeatureStateData states = SolarisFeatureStateData.get(server.m_129783_());
        // A state of VISIBLE still lets Viewer receive pings, while DISABLED, or the feature
        // switched off through setFeatureEnabled, blocks them.
        states.set(viewer.m_20148_(), OVERWORLD, "pings", SolarisFeatureState.VISIBLE);
        states.set(blind.m_20148_(), OVERWORLD, "pings", SolarisFeatureState.DISABLED);
        SolarisServerAPI.setFeatureEnabled(muted, "pings", false);
        SolarisHost.tick(server, 1);

        ping(3, 64, 3);

        for (ServerPlayer p : List.of(near, viewer)) assertEquals(1, SolarisHost.received(p, S2CPingPacket.class).size());
        for (ServerPlayer p : List.of(vanilla, away, blind, muted)) {
            assertTrue(SolarisHost.received(p, S2CPingPacket.class).isEmpty(), p.m_36316_().getName());
        }
        assertEquals(1, PingTracker.collect(SolarisHost.client()).size(), "the sender sees their own ping");
    }

    @Test
    void clientShowsOtherPlayersPingsWithANoticeOnePerSenderUntilTheyExpire() throws InterruptedException {
        SolarisHost.load("guilds");
        SolarisServerConfig.PING_AUDIENCE.set(PingAudience.GUILD);
        IntegratedServer server = SolarisHost.server();
        ServerPlayer host = SolarisHost.login(server, "Host");
        ServerPlayer scout = SolarisHost.join(server, "Scout");
        SolarisHost.guild("Scouts", host, scout);
        Minecraft mc = SolarisHost.client();
        SolarisHost.tick(server, 1);

        // Calls the service directly for Scout, so the host's client is a recipient. A tick of the
        // full cooldown length lets the second ping through.
        PingService.handle(scout, 5, 64, 5);
        SolarisHost.tick(server, SolarisServerConfig.PING_COOLDOWN_TICKS.get());
        PingService.handle(scout, 9, 64, 9);

        // Each ping from another player gives one notice, but the tracker keeps only the newest
        // ping per sender, here the one at x 9.
        assertEquals(List.of("Scout pinged a location", "Scout pinged a location"), mc.f_91074_.actionBarMessages());
        List<PingTracker.Ping> shown = PingTracker.collect(mc);
        assertEquals(1, shown.size());
        assertEquals(9, shown.get(0).x());

        // No tick runs during the 60 ms sleep, yet this ping with lifetime 30 is gone afterwards
        // while Scout's remains. Expiry therefore follows elapsed time.
        PingTracker.add("Brief", OVERWORLD, 0, 64, 0, 30);
        assertEquals(2, PingTracker.collect(mc).size());
        Thread.sleep(60);
        assertEquals(List.of("Scout"), PingTracker.collect(mc).stream().map(PingTracker.Ping::sender).toList());
    }
}
