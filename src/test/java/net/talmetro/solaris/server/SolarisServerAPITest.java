/*
 * Checks feature states and per-player switches set through SolarisServerAPI and
 * SolarisFeatureStateData. States are stored per owner token and dimension. syncToClient sends a
 * player only the states under its own token, an unset feature reads as ENABLED, and a logout
 * clears the client's copy. Switches, the hidden flag and stored states are written with the world
 * and still apply after the server restarts from the same directory.
 */
package net.talmetro.solaris.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.guilds.api.GuildsApi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.talmetro.solaris.SolarisHost;
import net.talmetro.solaris.api.SolarisAPI;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.network.S2CFeatureStatesPacket;
import net.talmetro.solaris.network.S2CPlayerPositionsPacket;
import net.talmetro.solaris.server.guild.GuildWaypointService;

import org.junit.jupiter.api.Test;

/** Feature states per owner token and dimension on the client, switches and the hidden flag. */
class SolarisServerAPITest {

    private static final ResourceLocation OVERWORLD = new ResourceLocation("minecraft:overworld");
    private static final ResourceLocation NETHER = new ResourceLocation("minecraft:the_nether");

    @Test
    void statesOfTheGuildReachTheClientUntilLogout() {
        SolarisHost.load("guilds");
        IntegratedServer server = SolarisHost.server();
        ServerPlayer dev = SolarisHost.login(server, "Dev");
        ServerPlayer loner = SolarisHost.join(server, "Loner");
        GuildsApi.Guild crew = SolarisHost.guild("Crew", dev);
        SolarisFeatureStateData data = SolarisFeatureStateData.get(server.m_129783_());
        // Keyed by the guild's id, so these states reach Dev as a member but not Loner.
        data.set(crew.id(), OVERWORLD, "minimap", SolarisFeatureState.DISABLED);
        data.set(crew.id(), NETHER, "pings", SolarisFeatureState.VISIBLE);

        SolarisServerAPI.syncToClient(dev);
        SolarisServerAPI.syncToClient(loner);

        assertEquals(SolarisFeatureState.DISABLED, SolarisAPI.getFeatureState("minimap", OVERWORLD));
        // Nothing is stored for minimap in the nether, so the default ENABLED is returned.
        assertEquals(SolarisFeatureState.ENABLED, SolarisAPI.getFeatureState("minimap", NETHER));
        assertEquals(SolarisFeatureState.VISIBLE, SolarisAPI.getFeatureState("pings", NETHER));
        List<S2CFeatureStatesPacket> toLoner = SolarisHost.received(loner, S2CFeatureStatesPacket.class);
        // Loner's latest packet has no entries, because no state exists under its token.
        assertEquals(List.of(), SolarisHost.field(toLoner.get(toLoner.size() - 1), "entries"));
        SolarisHost.client().logout();
        // After logout the client has dropped the states and reports the default again.
        assertEquals(SolarisFeatureState.ENABLED, SolarisAPI.getFeatureState("minimap", OVERWORLD));
    }

    @Test
    void switchesHiddenFlagAndStatesAreKeptAcrossARestart() throws IOException {
        // The directory from SolarisHost.load serves as the parent, and the same world path is
        // reused for the second server so that saved data is read back.
        Path world = Files.createTempDirectory(SolarisHost.load("guilds"), "world");
        IntegratedServer server = SolarisHost.server(world);
        ServerPlayer watcher = SolarisHost.join(server, "Watcher");
        SolarisServerAPI.setFeatureEnabled(watcher, "show_players", false);
        SolarisServerAPI.setFeatureEnabled(watcher, "guild_share", false);
        SolarisServerAPI.setHiddenFromMap(SolarisHost.join(server, "Hider"), true);
        SolarisFeatureStateData.get(server.m_129783_())
                .set(watcher.m_20148_(), NETHER, "claims", SolarisFeatureState.VISIBLE);
        // The claims state was stored under Watcher's own key, since Watcher has no guild; it and
        // the switches must survive this stop.
        server.stop();

        server = SolarisHost.server(world);
        // Set after the restart but before anyone joins, so the first broadcast 5 ticks later uses
        // ALL.
        SolarisServerConfig.PLAYER_VISIBILITY.set(SolarisServerConfig.PlayerVisibility.ALL);
        SolarisServerConfig.PLAYER_UPDATE_TICKS.set(5);
        SolarisHost.login(server, "Dev");
        watcher = SolarisHost.join(server, "Watcher");
        SolarisHost.join(server, "Hider");
        SolarisHost.tick(server, 5);

        // show_players is off for Watcher, so Watcher gets no position packets at all.
        assertEquals(List.of(), SolarisHost.received(watcher, S2CPlayerPositionsPacket.class));
        S2CPlayerPositionsPacket toDev = SolarisHost.clientReceived(S2CPlayerPositionsPacket.class).get(0);
        List<S2CPlayerPositionsPacket.Entry> shown = SolarisHost.field(toDev, "entries");
        // Only Watcher is listed: Hider is hidden from the map, and Dev is not listed to itself.
        assertEquals(List.of("Watcher"), shown.stream().map(S2CPlayerPositionsPacket.Entry::name).toList());
        // The nether claims state set before the restart comes back in Watcher's first
        // feature-state packet.
        assertEquals(List.of(new S2CFeatureStatesPacket.Entry("minecraft:the_nether", "claims", SolarisFeatureState.VISIBLE)),
                SolarisHost.field(SolarisHost.received(watcher, S2CFeatureStatesPacket.class).get(0), "entries"));
        GuildWaypointService.upsert(watcher, "", "Camp", "minecraft:overworld", 0, 64, 0, "", "", "");
        // With guild_share off, the upsert answers with a chat message instead of storing a
        // waypoint.
        assertTrue(watcher.chatMessages().contains("Guild sharing isn't available right now."));
    }
}
