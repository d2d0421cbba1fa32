/*
 * Builds the Forge client config spec once, in the static initialiser, grouping values into map,
 * waypoints, minimap and rendering sections. Each value is a public static handle that other code
 * reads with get(); for example, MinimapHud reads MINIMAP_SIZE and MapTileCache reads
 * MAX_CACHED_CHUNKS. register() hands the finished SPEC to Forge as a CLIENT config stored in
 * solaris/solaris-client.toml.
 */
package net.talmetro.solaris.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.talmetro.solaris.client.render.MinimapShape;

/**
 * Client-side settings, registered as a CLIENT config. These are the player's own choices; what the
 * server allows is decided in {@link SolarisServerConfig}.
 */
public final class SolarisConfig {

    /**
     * Assigned at the end of the static block, after every value is defined; register() passes it
     * to Forge.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Map-section switches; all of them default to true except SHOW_CHUNK_GRID.
     */
    public static final ForgeConfigSpec.BooleanValue SHARE_EXPLORATION;
    public static final ForgeConfigSpec.BooleanValue DEATH_MARKERS;
    public static final ForgeConfigSpec.BooleanValue SHOW_PLAYERS;
    public static final ForgeConfigSpec.BooleanValue SHOW_MOBS;
    public static final ForgeConfigSpec.BooleanValue SHOW_CHUNK_GRID;
    public static final ForgeConfigSpec.BooleanValue WAYPOINT_BEAMS;
    public static final ForgeConfigSpec.DoubleValue WAYPOINT_ICON_SCALE;

    public static final ForgeConfigSpec.EnumValue<MinimapShape> MINIMAP_SHAPE;
    /**
     * Read by MinimapHud on every frame as both the width and the height of the square.
     */
    public static final ForgeConfigSpec.IntValue MINIMAP_SIZE;
    public static final ForgeConfigSpec.BooleanValue MINIMAP_ROTATE;
    /**
     * MinimapHud reads MINIMAP_SHOW_WAYPOINTS and MINIMAP_SHOW_COORDS on every frame, so a changed
     * value shows on the next frame drawn.
     */
    public static final ForgeConfigSpec.BooleanValue MINIMAP_SHOW_WAYPOINTS;
    public static final ForgeConfigSpec.BooleanValue MINIMAP_SHOW_COORDS;
    public static final ForgeConfigSpec.BooleanValue MINIMAP_SHOW_BIOME;
    public static final ForgeConfigSpec.BooleanValue MINIMAP_SHOW_TIME;

    public static final ForgeConfigSpec.IntValue WATER_BLEND_RADIUS;
    public static final ForgeConfigSpec.DoubleValue NIGHT_MODE_STRENGTH;
    public static final ForgeConfigSpec.BooleanValue HILLSHADING;
    public static final ForgeConfigSpec.DoubleValue HILLSHADING_STRENGTH;
    /**
     * MapTileCache checks its tile count against this before baking. At the default of 4096,
     * baking one more tile first empties the whole cache, which then holds only the new tile.
     */
    public static final ForgeConfigSpec.IntValue MAX_CACHED_CHUNKS;
    /**
     * Both lists hold dimension id strings and default to empty.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SURFACE_MODE_DIMENSIONS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> CAVE_MODE_DIMENSIONS;

    static {
        // Every define between a push and its pop lands in that section, so size becomes
        // minimap.size in the file.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // =====================================================================
        // Map
        // =====================================================================
        b.push("map");
        SHARE_EXPLORATION = b.comment(
            "Upload the chunks you explore to your guild's shared map, and show what your guild-mates "
            + "explored. Only works when the server enables shared exploration.")
            .define("shareExploration", true);
        DEATH_MARKERS = b.comment(
            "Add a waypoint where you (or, if the server shares them, a guild-mate) died.")
            .define("deathMarkers", true);
        SHOW_PLAYERS = b.comment("Show other players on the map, as far as the server shares them.")
            .define("showPlayers", true);
        SHOW_MOBS = b.comment("Show mobs on the map.")
            .define("showMobs", true);
        SHOW_CHUNK_GRID = b.comment("Draw chunk borders on the map.")
            .define("showChunkGrid", false);
        // Each section is popped before the next push, so the four sections sit side by side
        // instead of nesting.
        b.pop();

        b.push("waypoints");
        WAYPOINT_BEAMS = b.comment("Draw a beam of light at each waypoint in the world.")
            .define("beams", true);
        // The spec accepts only 0.5 to 3.0 here, with 1.0 as the default.
        WAYPOINT_ICON_SCALE = b.comment("Size of waypoint icons on the map, 1 = normal.")
            .defineInRange("iconScale", 1.0, 0.5, 3.0);
        b.pop();

        b.push("minimap");
        // defineEnum limits the value to the MinimapShape names and defaults to SQUARE.
        MINIMAP_SHAPE = b.comment("Outline of the minimap: CIRCLE or SQUARE.")
            .defineEnum("shape", MinimapShape.SQUARE);
        // 32 to 512 pixels, the range the settings importers clamp to.
        MINIMAP_SIZE = b.comment("Width and height of the minimap, in GUI pixels.")
            .defineInRange("size", 128, 32, 512);
        MINIMAP_ROTATE = b.comment("Turn the minimap with the player instead of keeping north up.")
            .define("rotate", false);
        MINIMAP_SHOW_WAYPOINTS = b.comment("Show waypoints on the minimap.")
            .define("showWaypoints", true);
        MINIMAP_SHOW_COORDS = b.comment("Show your coordinates under the minimap.")
            .define("showCoords", true);
        MINIMAP_SHOW_BIOME = b.comment("Show the biome under the minimap.")
            .define("showBiome", false);
        MINIMAP_SHOW_TIME = b.comment("Show the time of day under the minimap.")
            .define("showTime", false);
        b.pop();

        b.push("rendering");
        // 0 turns blending off; the importers restore 8 when blending is switched back on.
        WATER_BLEND_RADIUS = b.comment(
            "Blend water colours over this many blocks at biome borders. 0 = no blending.")
            .defineInRange("waterBlendRadius", 8, 0, 16);
        // Accepts 0.0 to 1.0, with 0.35 as the default.
        NIGHT_MODE_STRENGTH = b.comment(
            "How much darker the map gets at night. 0 = never darker.")
            .defineInRange("nightModeStrength", 0.35, 0.0, 1.0);
        HILLSHADING = b.comment("Shade slopes so terrain reads as relief.")
            .define("hillshading", true);
        HILLSHADING_STRENGTH = b.comment("How strong relief shading is.")
            .defineInRange("hillshadingStrength", 0.7, 0.0, 1.0);
        // Each per-chunk cache holds at most this many chunks before dropping the least recently used.
        MAX_CACHED_CHUNKS = b.comment(
            "Most chunks kept in each in-memory map cache. Higher values use more memory.")
            .defineInRange("maxCachedChunks", 4096, 64, 65536);
        // Entries ending in ":*" match a whole namespace. The surface list wins over the cave list.
        SURFACE_MODE_DIMENSIONS = b.comment(
            "Dimension ids always drawn as surface maps, e.g. [\"minecraft:the_nether\"]; "
            + "\"mymod:*\" matches every dimension of a mod.")
            .defineList("surfaceModeDimensions", List.of(), o -> o instanceof String);
        CAVE_MODE_DIMENSIONS = b.comment(
            "Dimension ids always drawn as cave maps. Dimensions in neither list follow their own ceiling.")
            .defineList("caveModeDimensions", List.of(), o -> o instanceof String);
        b.pop();

        // Built last, so every define above is part of the spec.
        SPEC = b.build();
    }

    /**
     * Only static members; the class has no instances.
     */
    private SolarisConfig() {}

    /**
     * Registers SPEC as a CLIENT config, so Forge reads and writes its values in
     * solaris/solaris-client.toml.
     */
    public static void register() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, SPEC, "solaris/solaris-client.toml");
    }
}
