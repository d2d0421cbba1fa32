/*
 * Checks TeamSiteData across a restart. Registering the same kind and position twice yields one
 * site, a site in another dimension counts separately, and a removal made after saveAll survives
 * stop and a new server on the same folder. The data is fetched through the nether before the
 * restart and through the overworld after it, and both see the same team sites.
 */
package net.talmetro.solaris.api.sites;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.talmetro.solaris.SolarisHost;

import org.junit.jupiter.api.Test;

/** A team's sites, registered once per kind and place, removed, and kept in the world save. */
class TeamSiteDataTest {

    @Test
    void sitesAreRegisteredOnceRemovedAndKeptAcrossARestart() throws IOException {
        Path world = Files.createTempDirectory(SolarisHost.load(), "world");
        IntegratedServer server = SolarisHost.server(world);
        ServerLevel overworld = server.m_129783_();
        ServerLevel nether = server.m_129880_(Level.f_46429_);
        UUID team = UUID.randomUUID();
        TeamSiteData.registerSite(overworld, team, "ruin", new BlockPos(100, 70, -40));
        TeamSiteData.registerSite(overworld, team, "ruin", new BlockPos(100, 70, -40));
        TeamSiteData.registerSite(nether, team, "ruin", new BlockPos(5, 30, 5));
        server.saveAll();

        TeamSiteData data = TeamSiteData.get(nether);
        assertEquals(2, data.forTeam(team).size());
        // Removes the second key, the nether site, which relies on forTeam listing sites in the
        // order they were registered.
        data.remove(team, List.copyOf(data.forTeam(team).keySet()).get(1));
        server.stop();

        TeamSiteData reloaded = TeamSiteData.get(SolarisHost.server(world).m_129783_());
        assertEquals(List.of(new TeamSiteData.Site("minecraft:overworld", 100, 70, -40)),
                List.copyOf(reloaded.forTeam(team).values()));
    }
}
