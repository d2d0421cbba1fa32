package net.talmetro.solaris.server.players;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.talmetro.solaris.SolarisHost;
import net.talmetro.solaris.client.ping.PingTracker;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.network.S2CPingPacket;

import org.junit.jupiter.api.Test;

/** Job 3: a ping from the client reaches a guild-mate and the sender, once per cooldown. */
class PingTest {

    @Test
    void pingReachesMateAndSenderOncePerCooldown() {
        SolarisHost.load("guilds");
        IntegratedServer server = SolarisHost.server();
        ServerPlayer dev = SolarisHost.login(server, "Dev");
        ServerPlayer mate = SolarisHost.join(server, "Mate");
        SolarisHost.guild("Crew", dev, mate);
        Minecraft mc = SolarisHost.client();
        dev.setRot(0, 60);
        SolarisHost.tick(server, 1);

        PingTracker.sendPing(mc);
        PingTracker.sendPing(mc);

        List<S2CPingPacket> toMate = SolarisHost.received(mate, S2CPingPacket.class);
        assertEquals(1, toMate.size());
        assertEquals("Dev", SolarisHost.field(toMate.get(0), "senderName"));
        List<PingTracker.Ping> shown = PingTracker.collect(mc);
        assertEquals(1, shown.size());
        assertEquals(64, shown.get(0).y());

        SolarisServerConfig.PING_AUDIENCE.set(SolarisServerConfig.PingAudience.OFF);
        SolarisHost.tick(server, 40);
        PingTracker.sendPing(mc);
        assertTrue(dev.chatMessages().contains("Pings are disabled on this server."));
    }
}
