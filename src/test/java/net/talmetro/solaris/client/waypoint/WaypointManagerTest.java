/*
 * Checks that waypoints belong to one world: a hidden nether waypoint added in the first world is
 * written as JSON on logout, a second world starts empty, and logging back into the first world
 * restores every field, including visibility.
 */
package net.talmetro.solaris.client.waypoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.talmetro.solaris.SolarisHost;

import org.junit.jupiter.api.Test;

/** The client's waypoint list: saved per world as JSON at logout, read back on the next visit. */
class WaypointManagerTest {

    @Test
    void eachWorldKeepsItsOwnSavedList() {
        Path game = SolarisHost.load();
        IntegratedServer first = SolarisHost.server();
        SolarisHost.login(first, "Dev");
        Waypoint home = new Waypoint("Home", new ResourceLocation("minecraft:the_nether"), 12, 70, -40, "FF8000");
        // Visibility is set to false so that the reload must keep a non-default flag.
        home.visible = false;
        WaypointManager.add(home);
        // Logout writes the file under solaris/sp_ plus the save folder's name.
        SolarisHost.client().logout();
        assertTrue(Files.isRegularFile(game.resolve("solaris/sp_" + first.m_129843_(
                net.minecraft.world.level.storage.LevelResource.f_78182_).toAbsolutePath().normalize().getFileName()
                + "/waypoints.json")));

        // The second server is a separate world, so it must start with no waypoints.
        IntegratedServer second = SolarisHost.server();
        SolarisHost.login(second, "Dev");
        assertEquals(List.of(), WaypointManager.getAll());
        SolarisHost.client().logout();

        // Logging back into the first world reads its saved file back.
        SolarisHost.login(first, "Dev");
        List<Waypoint> back = WaypointManager.getAll();
        assertEquals(1, back.size());
        Waypoint w = back.get(0);
        assertEquals(List.of("Home", "minecraft:the_nether", 12, 70, -40, "FF8000", false),
                List.of(w.name, w.dimension, w.x, w.y, w.z, w.color, w.visible));
    }
}
