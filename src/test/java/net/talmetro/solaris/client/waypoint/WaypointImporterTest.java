/*
 * Writes JourneyMap JSON files and Xaero text files into the game folder, runs the importer and
 * compares its summary and the resulting waypoint list. Folders are matched to the current world:
 * by the save folder name in singleplayer, and by server-list name or host in multiplayer. A
 * second run must add nothing. Broken, short or unparsable entries and other worlds' folders must
 * not appear in the list.
 */
package net.talmetro.solaris.client.waypoint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;
import net.talmetro.solaris.SolarisHost;

import org.junit.jupiter.api.Test;

/** JourneyMap and Xaero's waypoints of the current world only, duplicates and bad entries skipped. */
class WaypointImporterTest {

    /**
     * This creates missing parent folders, so each fixture can sit in a deep path.
     */
    private static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /**
     * The format is "name dimension x,y,z colour category", with "hidden" appended for invisible
     * waypoints, so lists compare as plain strings.
     */
    private static String describe(Waypoint w) {
        return w.name + " " + w.dimension + " " + w.x + "," + w.y + "," + w.z + " " + w.color + " " + w.category
                + (w.visible ? "" : " hidden");
    }

    @Test
    void importsTheCurrentWorldsWaypoints() throws IOException {
        Path game = SolarisHost.load();
        IntegratedServer server = SolarisHost.server();
        // The save folder's name keys the singleplayer folders of both mods.
        String world = server.m_129843_(net.minecraft.world.level.storage.LevelResource.f_78182_)
                .toAbsolutePath().normalize().getFileName().toString();
        SolarisHost.login(server, "Dev");

        Path jm = game.resolve("journeymap/data/sp/" + world + "/waypoints");
        // Listing two dimensions yields two waypoints, "enable": false makes them hidden, and
        // r/g/b 255, 128, 0 become FF8000.
        write(jm.resolve("home.json"), "{\"name\": \"Home\", \"x\": 10, \"y\": 70, \"z\": -5, \"r\": 255, \"g\": 128,"
                + " \"b\": 0, \"enable\": false, \"dimensions\": [\"minecraft:overworld\", \"minecraft:the_nether\"]}");
        // The Death type puts this waypoint in the "JourneyMap Deaths" category. Dimension -1 maps
        // to the_nether, and with no colour it defaults to FFFFFF.
        write(jm.resolve("death.json"), "{\"name\": \"Died\", \"x\": 1, \"y\": 2, \"z\": 3, \"type\": \"Death\", \"dimensions\": [-1]}");
        // Truncated JSON is skipped and not counted in the summary.
        write(jm.resolve("broken.json"), "{\"name\": \"Broken\", \"x\": ");
        // A folder named for another world is never read.
        write(game.resolve("journeymap/data/sp/Elsewhere/waypoints/other.json"), "{\"name\": \"Other\", \"x\": 0, \"y\": 0, \"z\": 0}");
        // This file sits under dim%0, which gives the overworld. "Base§§1" is expected as
        // "Base:1", and the y of "~" is expected as 64. The Xaero Home duplicates the JourneyMap
        // Home in the overworld and counts as skipped. Bad, with a non-numeric x, and Short, with
        // too few fields, are dropped without being counted.
        write(game.resolve("xaero/minimap/Singleplayer_" + world + "/dim%0/waypoints.txt"), String.join("\n",
                "#waypoint:name:initials:x:y:z:color:disabled:type:set:rotate_on_tp:tp_yaw:visibility_type:destination",
                "waypoint:Base\u00a7\u00a71:B:100:~:200:12:false:0:gui.xaero_default:false:0:0:false",
                "waypoint:Grave:G:5:60:5:0:true:1:gui.xaero_default:false:0:0:false",
                "waypoint:Home:H:10:70:-5:1:false:0:gui.xaero_default:false:0:0:false",
                "waypoint:Bad:B:east:1:2:3:false:0:gui.xaero_default:false:0:0:false",
                "waypoint:Short:S:1:2"));

        WaypointImporter.Result result = WaypointImporter.importForCurrentWorld();
        assertEquals("Imported 5 waypoint(s) (JourneyMap: 3, Xaero's: 2), skipped 1 already present",
                WaypointImporter.describe(result));
        assertEquals(List.of(
                "Base:1 minecraft:overworld 100,64,200 FF5555 Xaero's Minimap",
                "Died minecraft:the_nether 1,2,3 FFFFFF JourneyMap Deaths",
                "Grave minecraft:overworld 5,60,5 000000 Xaero's Minimap Deaths hidden",
                "Home minecraft:overworld 10,70,-5 FF8000 JourneyMap hidden",
                "Home minecraft:the_nether 10,70,-5 FF8000 JourneyMap hidden"), sorted(WaypointManager.getAll()));
        // The second run skips 6: the 5 waypoints imported before plus the Xaero Home duplicate.
        assertEquals("Imported 0 waypoint(s), skipped 6 already present",
                WaypointImporter.describe(WaypointImporter.importForCurrentWorld()));

        // A multiplayer server: its own folders, found by address or server-list name.
        SolarisHost.client().setCurrentServer(new ServerData("Friends", "play.example.net:25565", false));
        assertEquals("No JourneyMap or Xaero's waypoints found for this world.",
                WaypointImporter.describe(WaypointImporter.importForCurrentWorld()));
        // The JourneyMap folder uses the server-list name "Friends". The Xaero folder uses the
        // host without its port, and dim%-1 gives the_nether.
        write(game.resolve("journeymap/data/mp/Friends/waypoints/shop.json"), "{\"name\": \"Shop\", \"x\": 1, \"y\": 65, \"z\": 1}");
        write(game.resolve("xaero/minimap/Multiplayer_play.example.net/dim%-1/waypoints.txt"),
                "waypoint:Portal:P:8:40:8:2:false:0:gui.xaero_default:false:0:0:false\n");
        assertEquals("Imported 2 waypoint(s) (JourneyMap: 1, Xaero's: 1)",
                WaypointImporter.describe(WaypointImporter.importForCurrentWorld()));
        // Only the two multiplayer imports are listed, because this server keeps its own list
        // apart from the singleplayer one.
        assertEquals(List.of("Portal minecraft:the_nether 8,40,8 00AA00 Xaero's Minimap",
                "Shop minecraft:overworld 1,65,1 FFFFFF JourneyMap"), sorted(WaypointManager.getAll()));
    }

    /**
     * Sorting makes the comparison independent of import order.
     */
    private static List<String> sorted(List<Waypoint> all) {
        return all.stream().map(WaypointImporterTest::describe).sorted().toList();
    }
}
