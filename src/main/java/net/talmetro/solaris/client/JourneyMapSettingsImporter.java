/*
 * Finds the newest versioned JourneyMap config folder under the game directory, reads its JSON
 * config files, and copies selected keys into SolarisConfig entries. Each entry is saved right
 * after it is set, and a label is added for each applied group. apply drives everything: it
 * locates the folder through newestConfigDir, compareVersions and versionKey, then runs the
 * minimap, fullmap, waypoint and rendering sections in that order. Each section reads through read
 * and the string, bool and number helpers, which return null for missing or unusable input so that
 * the matching setting is skipped.
 */
package net.talmetro.solaris.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.talmetro.solaris.client.render.MinimapShape;
import net.talmetro.solaris.config.SolarisConfig;

/**
 * One-shot import of JourneyMap settings through its config files. The import is point-in-time:
 * afterwards Solaris stands alone and later JourneyMap changes don't propagate.
 */
public final class JourneyMapSettingsImporter {

    private JourneyMapSettingsImporter() {}

    /**
     * Applies whatever exists in a JourneyMap config directory for this game instance onto
     * Solaris's config. Returns the human-readable list of what was applied, or null if no
     * JourneyMap config directory was found at all.
     */
    public static List<String> apply() {
        Minecraft mc = Minecraft.m_91087_();
        // Each installed JourneyMap version keeps its own subfolder under this journeymap/config
        // root.
        Path configDir = newestConfigDir(mc.f_91069_.toPath().resolve("journeymap").resolve("config"));
        // Null, as opposed to an empty list, tells the caller that no JourneyMap folder exists at
        // all.
        if (configDir == null) return null;

        List<String> applied = new ArrayList<>();

        // If neither minimap file is readable, only this section is skipped; the others still run.
        JsonObject minimap = activeMinimap(configDir);
        if (minimap != null) applyMinimap(mc, minimap, applied);

        // A missing or unparsable file reaches the section as null, and the section then returns
        // at once.
        applyFullmap(read(configDir.resolve("journeymap.fullmap.config")), applied);
        applyWaypoints(read(configDir.resolve("journeymap.waypoint.config")), applied);
        applyRendering(
                read(configDir.resolve("journeymap.core.config")),
                read(configDir.resolve("journeymap.rendering.config")),
                applied);
        // The list can be empty when the folder exists but no recognized key was found.
        return applied;
    }

    private static void applyMinimap(Minecraft mc, JsonObject minimap, List<String> applied) {
        // Any shape other than "Circle", compared without case, becomes SQUARE.
        String shape = string(minimap, "shape");
        if (shape != null) {
            SolarisConfig.MINIMAP_SHAPE.set(
                    "Circle".equalsIgnoreCase(shape) ? MinimapShape.CIRCLE : MinimapShape.SQUARE);
            SolarisConfig.MINIMAP_SHAPE.save();
            applied.add("minimap shape");
        }

        // JourneyMap stores size as a percentage of the window height, ours in pixels.
        Double sizePercent = number(minimap, "sizePercent");
        if (sizePercent != null) {
            // Example: sizePercent 20 with m_85446_ returning 1080 gives round(0.2 * 1080) = 216,
            // which is then passed with the bounds 32 and 512 to m_14045_.
            int size = Mth.m_14045_(
                    (int) Math.round(sizePercent / 100.0 * mc.m_91268_().m_85446_()), 32, 512);
            SolarisConfig.MINIMAP_SIZE.set(size);
            SolarisConfig.MINIMAP_SIZE.save();
            applied.add("minimap size");
        }

        String orientation = string(minimap, "orientation");
        if (orientation != null) {
            // Only the value "PlayerHeading" enables rotation; every other orientation string
            // turns it off.
            SolarisConfig.MINIMAP_ROTATE.set("PlayerHeading".equalsIgnoreCase(orientation));
            SolarisConfig.MINIMAP_ROTATE.save();
            applied.add("minimap rotation");
        }

        Boolean showWaypoints = bool(minimap, "showWaypoints");
        if (showWaypoints != null) {
            SolarisConfig.MINIMAP_SHOW_WAYPOINTS.set(showWaypoints);
            SolarisConfig.MINIMAP_SHOW_WAYPOINTS.save();
            applied.add("minimap waypoints");
        }

        Double iconScale = number(minimap, "waypointIconScale");
        if (iconScale != null) {
            SolarisConfig.WAYPOINT_ICON_SCALE.set(Mth.m_14008_(iconScale, 0.5, 3.0));
            SolarisConfig.WAYPOINT_ICON_SCALE.save();
            applied.add("waypoint icon scale");
        }

        Boolean showMobs = bool(minimap, "showMobs");
        if (showMobs != null) {
            SolarisConfig.SHOW_MOBS.set(showMobs);
            SolarisConfig.SHOW_MOBS.save();
            applied.add("show mobs");
        }

        Boolean showPlayers = bool(minimap, "showPlayers");
        if (showPlayers != null) {
            SolarisConfig.SHOW_PLAYERS.set(showPlayers);
            SolarisConfig.SHOW_PLAYERS.save();
            applied.add("show players");
        }

        // JourneyMap's info boxes (info1..info4Label) can show a time, a location, or a biome.
        boolean time = false, coords = false, biome = false, anyLabel = false;
        // Labels are matched by substring, and one label may set several flags. If any label is
        // present, all three flags are overwritten, so unmatched ones become false. For example, a
        // lone info1Label of "Location" gives coords true and time and biome false.
        for (int i = 1; i <= 4; i++) {
            String label = string(minimap, "info" + i + "Label");
            if (label == null) continue;
            anyLabel = true;
            String lower = label.toLowerCase();
            time |= lower.contains("time");
            coords |= lower.contains("location");
            biome |= lower.contains("biome");
        }
        if (anyLabel) {
            SolarisConfig.MINIMAP_SHOW_TIME.set(time);
            SolarisConfig.MINIMAP_SHOW_TIME.save();
            SolarisConfig.MINIMAP_SHOW_COORDS.set(coords);
            SolarisConfig.MINIMAP_SHOW_COORDS.save();
            SolarisConfig.MINIMAP_SHOW_BIOME.set(biome);
            SolarisConfig.MINIMAP_SHOW_BIOME.save();
            applied.add("minimap info labels");
        }
    }

    private static void applyFullmap(JsonObject fullmap, List<String> applied) {
        if (fullmap == null) return;
        Boolean showGrid = bool(fullmap, "showGrid");
        if (showGrid != null) {
            SolarisConfig.SHOW_CHUNK_GRID.set(showGrid);
            SolarisConfig.SHOW_CHUNK_GRID.save();
            applied.add("chunk grid");
        }
    }

    private static void applyWaypoints(JsonObject waypoints, List<String> applied) {
        if (waypoints == null) return;
        Boolean beacons = bool(waypoints, "beaconEnabled");
        if (beacons != null) {
            SolarisConfig.WAYPOINT_BEAMS.set(beacons);
            SolarisConfig.WAYPOINT_BEAMS.save();
            applied.add("waypoint beams");
        }
        Boolean deathpoints = bool(waypoints, "createDeathpoints");
        if (deathpoints != null) {
            SolarisConfig.DEATH_MARKERS.set(deathpoints);
            SolarisConfig.DEATH_MARKERS.save();
            applied.add("death markers");
        }
    }

    private static void applyRendering(JsonObject core, JsonObject rendering, List<String> applied) {
        if (core != null) {
            // "Blend water colors" maps onto the radius slider: off -> 0, on -> keep a nonzero
            // radius (JourneyMap has no radius; the preference is carried over, not the number).
            Boolean blendWater = bool(core, "mapBlendWater");
            if (blendWater != null) {
                int current = SolarisConfig.WATER_BLEND_RADIUS.get();
                // Examples: on with a current radius of 0 gives 8, on with a current radius of 5
                // keeps 5, and off gives 0.
                SolarisConfig.WATER_BLEND_RADIUS.set(blendWater ? (current == 0 ? 8 : current) : 0);
                SolarisConfig.WATER_BLEND_RADIUS.save();
                applied.add("water color blending");
            }
        }
        if (rendering == null) return;

        // Inversely proportional to the moonlight level, scaled so that JourneyMap's default
        // moonlight level gives Solaris's default night strength.
        Double moonlight = number(rendering, "tweakMoonlightLevel");
        if (moonlight != null) {
            // At JourneyMap's default of 3.5 the result is 0.35 * 3.5 / 3.5 = 0.35, and a level of
            // 7 gives 0.175. The 0.1 floor prevents division by zero: a level of 0 gives 12.25
            // before the 0.0 and 1.0 bounds are applied through m_14008_.
            double strength = SOLARIS_DEFAULT_NIGHT_STRENGTH * JM_DEFAULT_MOONLIGHT / Math.max(moonlight, 0.1);
            SolarisConfig.NIGHT_MODE_STRENGTH.set(Mth.m_14008_(strength, 0.0, 1.0));
            SolarisConfig.NIGHT_MODE_STRENGTH.save();
            applied.add("night darkness");
        }

        Double upslope = number(rendering, "shadingPrimaryUpslopeMultiplier");
        Double downslope = number(rendering, "shadingPrimaryDownslopeMultiplier");
        // Both multipliers must be present, and whenever they are, hillshading is switched on. The
        // defaults 1.15 and 0.6 give 0.7 * 0.55 / 0.55 = 0.7. Values of 1.5 and 0.6 give about
        // 1.15 before the bounds are applied. A downslope larger than the upslope yields a
        // negative value.
        if (upslope != null && downslope != null) {
            double strength = SOLARIS_DEFAULT_HILLSHADING_STRENGTH * (upslope - downslope) / JM_DEFAULT_SLOPE_RANGE;
            SolarisConfig.HILLSHADING.set(true);
            SolarisConfig.HILLSHADING.save();
            SolarisConfig.HILLSHADING_STRENGTH.set(Mth.m_14008_(strength, 0.0, 1.0));
            SolarisConfig.HILLSHADING_STRENGTH.save();
            applied.add("relief shading");
        }
    }

    /** JourneyMap's default moonlight tweak level. */
    private static final double JM_DEFAULT_MOONLIGHT = 3.5d;

    /**
     * Package-private because XaeroSettingsImporter reuses it as the strength to restore when
     * night darkness is turned on from zero.
     */
    static final double SOLARIS_DEFAULT_NIGHT_STRENGTH = 0.35d;

    /** JourneyMap's default up/down shading range, and what the default strength corresponds to. */
    private static final double JM_DEFAULT_SLOPE_RANGE = 1.15d - 0.6d;

    /**
     * The hillshading strength produced when JourneyMap's slope multipliers are at their defaults.
     */
    private static final double SOLARIS_DEFAULT_HILLSHADING_STRENGTH = 0.7d;

    /** The primary minimap slot, unless it is marked inactive and a secondary one exists. */
    private static JsonObject activeMinimap(Path configDir) {
        JsonObject primary = read(configDir.resolve("journeymap.minimap.config"));
        JsonObject secondary = read(configDir.resolve("journeymap.minimap2.config"));
        // The primary file is kept when there is no secondary, or when its "active" key is missing
        // or anything other than false. The secondary is returned otherwise, and it may itself be
        // null if both files are absent.
        if (primary != null && (secondary == null || !Boolean.FALSE.equals(bool(primary, "active")))) {
            return primary;
        }
        return secondary;
    }

    /** The newest installed JourneyMap version folder under {@code journeymap/config}. */
    private static Path newestConfigDir(Path configRoot) {
        if (!Files.isDirectory(configRoot)) return null;
        // The stream from Files.list holds an open directory handle, so try-with-resources closes
        // it.
        try (Stream<Path> children = Files.list(configRoot)) {
            // Only subfolders compete; an empty root yields null, as does any I/O failure.
            return children.filter(Files::isDirectory)
                    .max(JourneyMapSettingsImporter::compareVersions)
                    .orElse(null);
        } catch (IOException e) {
            return null;
        }
    }

    /** Numeric comparison of dotted versions (5.10.0 > 5.9.0), segment by segment. */
    private static int compareVersions(Path a, Path b) {
        List<Integer> left = versionKey(a);
        List<Integer> right = versionKey(b);
        // Shared segments are compared first, and on a tie the longer key wins, so "5.9.0" ranks
        // above "5.9".
        for (int i = 0; i < Math.min(left.size(), right.size()); i++) {
            int cmp = Integer.compare(left.get(i), right.get(i));
            if (cmp != 0) return cmp;
        }
        return Integer.compare(left.size(), right.size());
    }

    private static List<Integer> versionKey(Path dir) {
        List<Integer> key = new ArrayList<>();
        // Segments that are not integers become -1. For example, "5.9.0-beta" gives [5, 9, -1],
        // which ranks below "5.9.0".
        for (String part : dir.getFileName().toString().split("\\.")) {
            try {
                key.add(Integer.parseInt(part));
            } catch (NumberFormatException e) {
                key.add(-1);
            }
        }
        return key;
    }

    private static JsonObject read(Path file) {
        if (!Files.isRegularFile(file)) return null;
        try {
            StringBuilder json = new StringBuilder();
            // Whole-line comments are dropped before parsing; "//" text that follows content on
            // the same line is kept.
            for (String line : Files.readAllLines(file)) {
                if (!line.trim().startsWith("//")) json.append(line).append('\n');
            }
            return JsonParser.parseString(json.toString()).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads any primitive as text; booleans and numbers are parsed from it. */
    private static String string(JsonObject obj, String key) {
        JsonElement element = obj.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static Boolean bool(JsonObject obj, String key) {
        String value = string(obj, key);
        // Boolean.valueOf yields true only for "true" in any case; any other present value becomes
        // false, not null.
        return value == null ? null : Boolean.valueOf(value);
    }

    private static Double number(JsonObject obj, String key) {
        String value = string(obj, key);
        if (value == null) return null;
        try {
            // Non-numeric text returns null, so the caller skips that setting instead of failing.
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
