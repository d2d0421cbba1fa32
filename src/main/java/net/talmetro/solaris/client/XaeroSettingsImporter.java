package net.talmetro.solaris.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.talmetro.solaris.client.render.MinimapShape;
import net.talmetro.solaris.config.SolarisConfig;

/**
 * One-shot import of Xaero's minimap settings through its config files; this mirrors what
 * {@link JourneyMapSettingsImporter} does. Point-in-time: Solaris stands alone afterwards.
 */
public final class XaeroSettingsImporter {

    private XaeroSettingsImporter() {}

    /**
     * Applies the active Xaero's minimap profile onto Solaris's config. Returns the human-readable
     * list of what was applied, or null if no Xaero's profile was found.
     */
    public static List<String> apply() {
        Path root = Minecraft.m_91087_()
                .f_91069_
                .toPath()
                .resolve("config")
                .resolve("xaero")
                .resolve("minimap");
        // A missing client.cfg reads as an empty map, so the "default" profile is used.
        String profile = readCfg(root.resolve("client.cfg")).getOrDefault("current_profile", "default");
        Path profileFile = root.resolve("profiles").resolve(profile + ".cfg");
        // A missing profile file is the only case that returns null. An empty list means the
        // profile was found.
        if (!Files.isRegularFile(profileFile)) return null;

        Map<String, String> values = readCfg(profileFile);
        List<String> applied = new ArrayList<>();

        String shape = values.get("minimap_shape");
        if (shape != null) {
            // "1" means a circular minimap; anything else is treated as square.
            SolarisConfig.MINIMAP_SHAPE.set("1".equals(shape) ? MinimapShape.CIRCLE : MinimapShape.SQUARE);
            SolarisConfig.MINIMAP_SHAPE.save();
            applied.add("minimap shape");
        }

        Boolean northLocked = bool(values, "minimap_north_locked");
        if (northLocked != null) {
            // Inverted: a north-locked map does not rotate.
            SolarisConfig.MINIMAP_ROTATE.set(!northLocked);
            SolarisConfig.MINIMAP_ROTATE.save();
            applied.add("minimap rotation");
        }

        Boolean minimapWaypoints = bool(values, "waypoints_on_minimap");
        if (minimapWaypoints != null) {
            SolarisConfig.MINIMAP_SHOW_WAYPOINTS.set(minimapWaypoints);
            SolarisConfig.MINIMAP_SHOW_WAYPOINTS.save();
            applied.add("minimap waypoints");
        }

        Boolean worldWaypoints = bool(values, "waypoints_in_world");
        if (worldWaypoints != null) {
            SolarisConfig.WAYPOINT_BEAMS.set(worldWaypoints);
            SolarisConfig.WAYPOINT_BEAMS.save();
            applied.add("waypoint beams");
        }

        Boolean deathpoints = bool(values, "deathpoints");
        if (deathpoints != null) {
            SolarisConfig.DEATH_MARKERS.set(deathpoints);
            SolarisConfig.DEATH_MARKERS.save();
            applied.add("death markers");
        }

        // The chunk grid value is read as an integer: non-negative = shown, negative = hidden.
        // Values that aren't integers are skipped.
        String chunkGrid = values.get("minimap_chunk_grid");
        if (chunkGrid != null) {
            try {
                SolarisConfig.SHOW_CHUNK_GRID.set(Integer.parseInt(chunkGrid.trim()) >= 0);
                SolarisConfig.SHOW_CHUNK_GRID.save();
                applied.add("chunk grid");
            } catch (NumberFormatException ignored) {
            }
        }

        Boolean radar = bool(values, "display_radar");
        if (radar != null) {
            SolarisConfig.SHOW_MOBS.set(radar);
            SolarisConfig.SHOW_MOBS.save();
            applied.add("show mobs");
        }

        Boolean trackedPlayers = bool(values, "tracked_players_on_minimap");
        if (trackedPlayers != null) {
            SolarisConfig.SHOW_PLAYERS.set(trackedPlayers);
            SolarisConfig.SHOW_PLAYERS.save();
            applied.add("show players");
        }

        // On/off only: off clears night darkness, on keeps a nonzero strength.
        Boolean lighting = bool(values, "minimap_lighting");
        if (lighting != null) {
            double current = SolarisConfig.NIGHT_MODE_STRENGTH.get();
            SolarisConfig.NIGHT_MODE_STRENGTH.set(
                    lighting ? (current == 0 ? JourneyMapSettingsImporter.SOLARIS_DEFAULT_NIGHT_STRENGTH : current) : 0d);
            SolarisConfig.NIGHT_MODE_STRENGTH.save();
            applied.add("night darkness");
        }

        String slopes = values.get("minimap_terrain_slopes");
        if (slopes != null) {
            try {
                // Any positive slopes level turns relief shading on.
                SolarisConfig.HILLSHADING.set(Integer.parseInt(slopes.trim()) > 0);
                SolarisConfig.HILLSHADING.save();
                applied.add("relief shading");
            } catch (NumberFormatException ignored) {
            }
        }

        Boolean blending = bool(values, "minimap_biome_blending");
        if (blending != null) {
            int current = SolarisConfig.WATER_BLEND_RADIUS.get();
            // Same rule as night darkness, with 8 as the radius restored from 0.
            SolarisConfig.WATER_BLEND_RADIUS.set(
                    blending ? (current == 0 ? 8 : current) : 0);
            SolarisConfig.WATER_BLEND_RADIUS.save();
            applied.add("biome color blending");
        }

        // Info displays live in a separate per-profile file; each display maps onto a Solaris
        // info label (on/off per label, several may combine).
        applyInfoDisplay(
                root.resolve("profiles").resolve("info_display_config").resolve(profile + ".cfg.txt"), applied);

        return applied;
    }

    /** Xaero's info display profile: one {@code infoDisplay:<display>:true|false} line per display. */
    private static void applyInfoDisplay(Path file, List<String> applied) {
        if (!Files.isRegularFile(file)) return;
        Map<String, Boolean> enabled = new HashMap<>();
        try {
            for (String line : Files.readAllLines(file)) {
                // Only the first three colon-separated fields count. A line with fewer than three
                // fields is skipped.
                String[] parts = line.split(":");
                if (parts.length >= 3 && parts[0].equals("infoDisplay")) {
                    // A later line for the same display overrides an earlier one. parseBoolean
                    // treats anything but "true" as false.
                    enabled.put(parts[1], Boolean.parseBoolean(parts[2]));
                }
            }
        } catch (IOException e) {
            // A read failure leaves every info setting as it was.
            return;
        }
        // Once at least one display line exists, any display not listed is switched off.
        if (enabled.isEmpty()) return;
        SolarisConfig.MINIMAP_SHOW_COORDS.set(enabled.getOrDefault("coords", false));
        SolarisConfig.MINIMAP_SHOW_COORDS.save();
        SolarisConfig.MINIMAP_SHOW_BIOME.set(enabled.getOrDefault("biome", false));
        SolarisConfig.MINIMAP_SHOW_BIOME.save();
        SolarisConfig.MINIMAP_SHOW_TIME.set(
                enabled.getOrDefault("time", false) || enabled.getOrDefault("real_time", false));
        SolarisConfig.MINIMAP_SHOW_TIME.save();
        applied.add("minimap info labels");
    }

    /** Xaero's cfg format: one {@code key=value} line per setting, {@code #} starts a comment line. */
    private static Map<String, String> readCfg(Path file) {
        Map<String, String> values = new HashMap<>();
        // A missing file gives an empty map, never null, so callers can chain lookups on the
        // result.
        if (!Files.isRegularFile(file)) return values;
        try {
            for (String line : Files.readAllLines(file)) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) continue;
                int eq = trimmed.indexOf('=');
                // eq > 0 skips lines with no '=' or with an empty key. The value keeps any further
                // '=' characters, and a repeated key keeps its last value.
                if (eq > 0) values.put(trimmed.substring(0, eq).trim(), trimmed.substring(eq + 1).trim());
            }
        } catch (IOException ignored) {
        }
        return values;
    }

    private static Boolean bool(Map<String, String> values, String key) {
        String value = values.get(key);
        // Only "true", in any letter case, gives true. Numeric flags such as "1" read as false.
        return value == null ? null : Boolean.valueOf(value);
    }
}
