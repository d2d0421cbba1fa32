/*
 * Runs SettingsImporter.importAll three times on the temporary game folder: first with no config,
 * then with an empty JourneyMap version folder, then with full JourneyMap and Xaero's files. The
 * returned text names each source, how many settings it imported and which ones. The asserts that
 * follow read those values back from SolarisConfig.
 */
package net.talmetro.solaris.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.talmetro.solaris.SolarisHost;
import net.talmetro.solaris.client.render.MinimapShape;
import net.talmetro.solaris.config.SolarisConfig;

import org.junit.jupiter.api.Test;

/** Settings import from JourneyMap's newest config folder and Xaero's current profile. */
class SettingsImporterTest {

    private static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    @Test
    void importsNewestJourneyMapAndCurrentXaeroProfile() throws IOException {
        Path game = SolarisHost.load();
        assertEquals("No JourneyMap or Xaero's config found in this game directory.", SettingsImporter.importAll());

        Path oldJm = game.resolve("journeymap/config/5.9.0");
        // Version folders are compared as versions: 5.10.0 is newer than 5.9.0 even though it
        // sorts first as text. That is why the rectangle at 10% in the older folder is never
        // applied.
        Path jm = game.resolve("journeymap/config/5.10.0");
        Files.createDirectories(jm);
        // A version folder that exists but holds no files gives this second message instead of the
        // not-found one.
        assertEquals("Config found, but nothing in it could be imported.", SettingsImporter.importAll());

        write(oldJm.resolve("journeymap.minimap.config"), "{\"shape\": \"Rectangle\", \"sizePercent\": 10}");
        // The leading // line is a comment, so the reader must skip it before parsing the JSON.
        write(jm.resolve("journeymap.minimap.config"), "// JourneyMap minimap\n"
                + "{\"shape\": \"Circle\", \"sizePercent\": 50, \"waypointIconScale\": 2, \"showMobs\": false,"
                + " \"info1Label\": \"Biome\", \"info2Label\": \"Game Time\"}");
        write(jm.resolve("journeymap.fullmap.config"), "{\"showGrid\": true}");
        write(jm.resolve("journeymap.waypoint.config"), "{\"beaconEnabled\": false, \"createDeathpoints\": false}");
        write(jm.resolve("journeymap.core.config"), "{\"mapBlendWater\": false}");
        write(jm.resolve("journeymap.rendering.config"), "{\"tweakMoonlightLevel\": 7,"
                + " \"shadingPrimaryUpslopeMultiplier\": 1.0, \"shadingPrimaryDownslopeMultiplier\": 0.725}");
        Path xaero = game.resolve("config/xaero/minimap");
        // client.cfg selects the pvp profile, so display_radar=false in default.cfg is not
        // applied. The info display file is named after the selected profile.
        write(xaero.resolve("client.cfg"), "# Xaero\ncurrent_profile=pvp\n");
        write(xaero.resolve("profiles/default.cfg"), "display_radar=false\n");
        write(xaero.resolve("profiles/pvp.cfg"), "display_radar=true\ntracked_players_on_minimap=false\n");
        write(xaero.resolve("profiles/info_display_config/pvp.cfg.txt"),
                "infoDisplay:coords:false\ninfoDisplay:real_time:true\n");

        // Show mobs and minimap info labels appear in both lists, because each source counts its
        // own settings.
        assertEquals("JourneyMap (11): minimap shape, minimap size, waypoint icon scale, show mobs, minimap info labels,"
                + " chunk grid, waypoint beams, death markers, water color blending, night darkness, relief shading;"
                + " Xaero's (3): show mobs, show players, minimap info labels", SettingsImporter.importAll());
        assertEquals(MinimapShape.CIRCLE, SolarisConfig.MINIMAP_SHAPE.get());
        // sizePercent 50 becomes a minimap size of 240, and the circle comes from the newest
        // folder.
        assertEquals(240, SolarisConfig.MINIMAP_SIZE.get());
        assertEquals(2.0, SolarisConfig.WAYPOINT_ICON_SCALE.get());
        assertTrue(SolarisConfig.SHOW_CHUNK_GRID.get());
        assertFalse(SolarisConfig.WAYPOINT_BEAMS.get());
        assertFalse(SolarisConfig.DEATH_MARKERS.get());
        assertEquals(0, SolarisConfig.WATER_BLEND_RADIUS.get());
        assertEquals(0.175, SolarisConfig.NIGHT_MODE_STRENGTH.get(), 1e-9);
        assertEquals(0.35, SolarisConfig.HILLSHADING_STRENGTH.get(), 1e-9);
        // Xaero's profile is applied second.
        assertTrue(SolarisConfig.SHOW_MOBS.get());
        // MINIMAP_SHOW_BIOME ends false even though JourneyMap listed Biome, because Xaero's info
        // lines, applied later, switch coords off and real time on and leave biome off.
        assertFalse(SolarisConfig.SHOW_PLAYERS.get());
        assertFalse(SolarisConfig.MINIMAP_SHOW_COORDS.get());
        assertFalse(SolarisConfig.MINIMAP_SHOW_BIOME.get());
        assertTrue(SolarisConfig.MINIMAP_SHOW_TIME.get());
    }
}
