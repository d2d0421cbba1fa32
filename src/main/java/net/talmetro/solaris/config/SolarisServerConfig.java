/*
 * Defines the server-side settings as one Forge config spec. A static initializer runs a single
 * ForgeConfigSpec.Builder through paired push/pop sections: player positions, death markers,
 * pings, structure waypoints, shared exploration, shared veins, claims, progression gates and
 * guild waypoints. Each section assigns the public static final handles that other code reads
 * through get(). SPEC is built only after every value is defined. register() then hands it to
 * Forge as a SERVER config under a solaris subfolder.
 */
package net.talmetro.solaris.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.talmetro.solaris.api.SolarisFeatureState;

/**
 * Server-side settings, registered as a SERVER config.
 *
 * What matters for multiplayer: a modified client can always read a position it
 * has been sent. So hiding players from cheaters means not sending those
 * positions at all. That is decided here, on the server.
 */
public final class SolarisServerConfig {

    /**
     * Three visibility modes, described in the "visibility" comment below. defineEnum stores the
     * chosen constant by name in the file.
     */
    public enum PlayerVisibility { OFF, GUILD, ALL }
    public enum PingAudience { OFF, GUILD, ALL }
    /** Who may add, change or remove entries of a guild's shared waypoint list. */
    public enum GuildWaypointEditors { ALL_MEMBERS, HOOK }

    /**
     * Assigned only by b.build() at the end of the static block. A value defined after that call
     * would not belong to the spec.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Each handle is read with get(), which returns the value from the loaded server config file
     * rather than the default written here.
     */
    public static final ForgeConfigSpec.EnumValue<PlayerVisibility> PLAYER_VISIBILITY;
    public static final ForgeConfigSpec.IntValue PLAYER_UPDATE_TICKS;
    public static final ForgeConfigSpec.IntValue PLAYER_MAX_RANGE;
    public static final ForgeConfigSpec.BooleanValue HIDE_SNEAKING;
    public static final ForgeConfigSpec.BooleanValue HIDE_INVISIBLE;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> PLAYER_BLOCKED_DIMENSIONS;

    public static final ForgeConfigSpec.BooleanValue SERVER_DEATH_MARKERS;
    public static final ForgeConfigSpec.BooleanValue SHARE_DEATHS_WITH_GUILD;

    public static final ForgeConfigSpec.EnumValue<PingAudience> PING_AUDIENCE;
    public static final ForgeConfigSpec.IntValue PING_DURATION_SECONDS;
    public static final ForgeConfigSpec.IntValue PING_COOLDOWN_TICKS;
    public static final ForgeConfigSpec.IntValue PING_MAX_DISTANCE;

    public static final ForgeConfigSpec.BooleanValue STRUCTURE_WAYPOINTS_ENABLED;

    public static final ForgeConfigSpec.BooleanValue SHARED_EXPLORATION_ENABLED;
    public static final ForgeConfigSpec.IntValue SHARED_EXPLORATION_MAX_CHUNKS;
    public static final ForgeConfigSpec.IntValue SHARED_EXPLORATION_UPLOAD_PER_SECOND;
    public static final ForgeConfigSpec.IntValue SHARED_EXPLORATION_DOWNLOAD_PER_SECOND;
    public static final ForgeConfigSpec.IntValue SHARED_EXPLORATION_RELAY_RADIUS;
    public static final ForgeConfigSpec.IntValue SHARED_EXPLORATION_SAVE_MINUTES;
    public static final ForgeConfigSpec.BooleanValue SHARED_VEINS_ENABLED;
    public static final ForgeConfigSpec.IntValue SHARED_VEINS_MAX;

    public static final ForgeConfigSpec.BooleanValue CLAIMS_ENABLED;
    public static final ForgeConfigSpec.IntValue CLAIMS_UPDATE_TICKS;
    public static final ForgeConfigSpec.IntValue CLAIMS_RADIUS_CHUNKS;

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> PROGRESSION_GATES;
    public static final ForgeConfigSpec.EnumValue<SolarisFeatureState> GATE_LOCKED_STATE;
    public static final ForgeConfigSpec.EnumValue<SolarisFeatureState> GATE_UNLOCKED_STATE;
    public static final ForgeConfigSpec.IntValue PROGRESSION_POLL_TICKS;

    public static final ForgeConfigSpec.BooleanValue GUILD_WAYPOINTS_ENABLED;
    public static final ForgeConfigSpec.IntValue GUILD_WAYPOINTS_MAX;
    public static final ForgeConfigSpec.EnumValue<GuildWaypointEditors> GUILD_WAYPOINT_EDIT_POLICY;

    static {
        // The builder keeps a path stack. Each push must be matched by a pop, or later keys nest
        // under the wrong section. For example, the first define below becomes
        // playerPositions.visibility.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // =====================================================================
        // Player positions
        // =====================================================================
        b.push("playerPositions");
        PLAYER_VISIBILITY = b.comment(
            "Who a player can see on their map, beyond normal render distance. "
            + "OFF = nobody (default), GUILD = online guild-mates only, ALL = every "
            + "other player in the same dimension. "
            + "The server decides this and only sends what is allowed, so a modified "
            + "client cannot see more. ALL is effectively a player radar; think twice on PvP servers.")
            .defineEnum("visibility", PlayerVisibility.OFF);
        // Arguments are name, default, min, max. The default of 20 ticks sends once per second;
        // the range runs from 5 ticks (four times a second) to 100 ticks (every five seconds).
        PLAYER_UPDATE_TICKS = b.comment(
            "How often positions are sent, in ticks (20 = once per second). "
            + "Higher values use less bandwidth; with ALL the cost grows with the square of the player count.")
            .defineInRange("updateTicks", 20, 5, 100);
        // A value of 0 means no range limit, per the comment text. The upper bound of 30,000,000
        // blocks is the largest value accepted.
        PLAYER_MAX_RANGE = b.comment(
            "Only share players within this many blocks of the viewer. 0 = unlimited.")
            .defineInRange("maxRangeBlocks", 0, 0, 30_000_000);
        HIDE_SNEAKING = b.comment(
            "Do not share the position of players who are sneaking.")
            .define("hideSneaking", true);
        HIDE_INVISIBLE = b.comment(
            "Do not share the position of players with the invisibility effect. "
            + "Spectators are never shared. Players can also hide themselves with /solaris privacy hide.")
            .define("hideInvisible", true);
        // The validator accepts only String elements, so a list with any other element type does
        // not pass validation. The default is an empty list, meaning no dimension is blocked.
        PLAYER_BLOCKED_DIMENSIONS = b.comment(
            "Dimension ids where player positions are never shared and never shown, "
            + "e.g. [\"minecraft:the_nether\"]. Applies to viewers and to the players being viewed.")
            .defineList("blockedDimensions", List.of(), o -> o instanceof String);
        // Closes playerPositions so the deathMarkers keys that follow sit in their own section.
        b.pop();

        // =====================================================================
        // Death markers (server-authoritative)
        // =====================================================================
        b.push("deathMarkers");
        SERVER_DEATH_MARKERS = b.comment(
            "The server records deaths and tells the client where to put the marker. "
            + "This is more reliable than clients detecting their own death "
            + "(it also works with instant respawn). Players can still turn death markers "
            + "off in their own config. When false, clients that have the mod place their own marker as before.")
            .define("serverAuthoritative", true);
        SHARE_DEATHS_WITH_GUILD = b.comment(
            "Also give online guild-mates a marker where a player died. "
            + "Needs the Guilds mod. These show up in the mates' waypoint lists under 'Guild Deaths'.")
            .define("shareWithGuild", false);
        b.pop();

        // =====================================================================
        // Map pings
        // =====================================================================
        b.push("pings");
        PING_AUDIENCE = b.comment(
            "Who sees a map ping. OFF = pings disabled, GUILD = the sender and "
            + "online guild-mates (default), ALL = everyone in the sender's dimension.")
            .defineEnum("audience", PingAudience.GUILD);
        // Defaults to 30 seconds, accepting 5 to 300, so a ping lasts at most five minutes.
        PING_DURATION_SECONDS = b.comment("How long a ping stays on the map.")
            .defineInRange("durationSeconds", 30, 5, 300);
        // At 20 ticks per second, the allowed 5 to 200 ticks means a cooldown of 0.25 to 10
        // seconds between one player's pings.
        PING_COOLDOWN_TICKS = b.comment(
            "Minimum time between pings from the same player, in ticks (20 = one second).")
            .defineInRange("cooldownTicks", 20, 5, 200);
        // Defaults to 512 blocks; the range is 16 to 4096.
        PING_MAX_DISTANCE = b.comment(
            "A ping is rejected if it is further than this many blocks from the player sending it.")
            .defineInRange("maxDistanceBlocks", 512, 16, 4096);
        b.pop();

        // =====================================================================
        // Structure auto-waypoints
        // =====================================================================
        b.push("structureWaypoints");
        STRUCTURE_WAYPOINTS_ENABLED = b.comment(
            "Tell players when they first set foot in a generated structure (village, "
            + "mineshaft, stronghold...) so their client can add a waypoint. "
            + "Players can still turn the waypoints off in their own config (autoStructureWaypoints).")
            .define("enabled", true);
        b.pop();

        // =====================================================================
        // Shared exploration and veins, claims
        // =====================================================================
        b.push("sharedExploration");
        SHARED_EXPLORATION_ENABLED = b.comment(
            "Guild members share explored map chunks: what one player uncovers shows "
            + "on their guild-mates' maps. The server stores the data (world/solaris/guildmaps), "
            + "so this costs disk space and bandwidth; off by default. Needs the Guilds mod. "
            + "Players can opt out in their own config, and the shared_exploration feature "
            + "can be switched per player.")
            .define("enabled", false);
        // At the stated 1 KB per chunk, the default of 20,000 chunks is about 20 MB per guild per
        // dimension. The maximum of 200,000 chunks is about 200 MB.
        SHARED_EXPLORATION_MAX_CHUNKS = b.comment(
            "Most chunks stored per guild per dimension (about 1 KB each). "
            + "Uploads past this are refused.")
            .defineInRange("maxChunksPerGuildDimension", 20000, 100, 200000);
        // With the default of 60 chunks per second, the described burst allowance is five times
        // that, or 300 chunks at once.
        SHARED_EXPLORATION_UPLOAD_PER_SECOND = b.comment(
            "Most chunks one player may upload per second (short bursts of five times this are allowed).")
            .defineInRange("uploadChunksPerSecond", 60, 5, 400);
        SHARED_EXPLORATION_DOWNLOAD_PER_SECOND = b.comment(
            "Most chunks streamed to one player per second when catching them up.")
            .defineInRange("downloadChunksPerSecond", 60, 5, 600);
        // At 16 blocks per chunk, the default of 160 chunks reaches 2,560 blocks from the
        // uploader.
        SHARED_EXPLORATION_RELAY_RADIUS = b.comment(
            "A newly uploaded chunk is pushed live to online guild-mates within this many "
            + "chunks; others pick it up when they get near or open that part of the map.")
            .defineInRange("relayRadiusChunks", 160, 16, 1000);
        SHARED_EXPLORATION_SAVE_MINUTES = b.comment(
            "How often changed shared map data is written to disk.")
            .defineInRange("saveMinutes", 5, 1, 60);
        b.pop();

        // Because sharedExploration was popped just before, sharedVeins is its own top-level
        // section, not nested inside it.
        b.push("sharedVeins");
        SHARED_VEINS_ENABLED = b.comment(
            "Guild members share the GT ore veins they find (needs GregTech on the clients "
            + "and the Guilds mod). Stored in the world's save data; small.")
            .define("enabled", true);
        // Defaults to 2,000 veins per guild, accepting 50 to 20,000.
        SHARED_VEINS_MAX = b.comment("Most veins stored per guild.")
            .defineInRange("maxPerGuild", 2000, 50, 20000);
        b.pop();

        b.push("claims");
        CLAIMS_ENABLED = b.comment(
            "Sync territory from mods that register a claim provider (see SolarisClaimsAPI) "
            + "to players' maps. Does nothing if no mod registers one.")
            .define("enabled", true);
        CLAIMS_UPDATE_TICKS = b.comment(
            "How often claims are re-checked per player, in ticks. Data is only sent when it changed.")
            .defineInRange("updateTicks", 40, 20, 600);
        // Counting 24 chunks each way plus the player's own chunk gives a 49 by 49 square, or
        // 2,401 chunks per update at the default.
        CLAIMS_RADIUS_CHUNKS = b.comment(
            "Claims are sent for this many chunks around the player in each direction.")
            .defineInRange("radiusChunks", 24, 4, 64);
        b.pop();

        b.push("progression");
        // Each string has the form feature@dimension=gate. For example,
        // "pings=mymod:scout|mymod:veteran" unlocks pings in every dimension once either gate is
        // met. The validator only checks that each element is a String; the format itself is not
        // checked here.
        PROGRESSION_GATES = b.comment(
                "Unlock map features through gates. Each entry is "
                + "\"feature@dimension=gate\" (use * for every dimension, or leave out the @ part). "
                + "A gate is an advancement id, a name you grant with /solaris gate grant, "
                + "or a condition another mod registers through SolarisGatesAPI. "
                + "Put | between gates to unlock when any one is met, and write several entries "
                + "for the same feature to require all of them. "
                + "Example: [\"minimap@*=minecraft:story/mine_stone\", \"pings=mymod:scout|mymod:veteran\"]. "
                + "Features include minimap, fullscreen_map, world_map, waypoints, underground_map, "
                + "globe_view, shape_planner, show_mobs, show_players, pings, claims and guild_share "
                + "(see /solaris feature for the full list). "
                + "Until unlocked, a feature is in lockedState. A guild shares feature states, "
                + "so for a guild member an unlock is permanent (one member meeting a gate "
                + "unlocks it for all); a player without a guild is locked again if they stop "
                + "meeting the gate.")
            .defineList("gates", List.of(), o -> o instanceof String);
        // The default DISABLED hides a gated feature until its gate is met; VISIBLE would show it
        // greyed out, per the comment text.
        GATE_LOCKED_STATE = b.comment(
                "State of a gated feature before its gate is met (DISABLED hides it, VISIBLE shows it greyed out).")
            .defineEnum("lockedState", SolarisFeatureState.DISABLED);
        // This is the state a feature moves to once its gate is met; it defaults to ENABLED.
        GATE_UNLOCKED_STATE = b.comment(
                "State of a gated feature once its gate is met.")
            .defineEnum("unlockedState", SolarisFeatureState.ENABLED);
        // The lower bound of 0 is allowed and turns polling off. The default of 100 ticks
        // re-checks every 5 seconds, and the maximum of 1,200 ticks is once a minute.
        PROGRESSION_POLL_TICKS = b.comment(
                "How often gates are re-checked for every player, in ticks. This is what lets "
                + "a mod's own condition unlock a feature without calling refresh. 0 = only on "
                + "login, when an advancement is earned, and when refresh is called.")
            .defineInRange("pollTicks", 100, 0, 1200);
        b.pop();

        b.push("guildWaypoints");
        GUILD_WAYPOINTS_ENABLED = b.comment(
            "Let guilds keep a shared waypoint list on the server (needs the Guilds mod).")
            .define("enabled", true);
        // Accepts 1 to 400 waypoints, with a default of 64 per guild.
        GUILD_WAYPOINTS_MAX = b.comment("Most waypoints a single guild can have in its shared list.")
            .defineInRange("maxPerGuild", 64, 1, 400);
        // Under HOOK, editing rights come only from the permission registered through
        // SolarisGuildAPI; if none is registered, nobody may edit.
        GUILD_WAYPOINT_EDIT_POLICY = b.comment(
            "Who may add, change or remove entries. ALL_MEMBERS = any guild member. "
            + "HOOK = only what the Guilds mod allows through SolarisGuildAPI.setWaypointPermission "
            + "(nobody if it never registers one). Using the feature also needs the guild_share feature enabled.")
            .defineEnum("editPolicy", GuildWaypointEditors.ALL_MEMBERS);
        b.pop();

        // Builds the spec from everything defined above; it must stay the last step of the static
        // block.
        SPEC = b.build();
    }

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private SolarisServerConfig() {}

    /**
     * Registers SPEC as a SERVER config, so Forge loads its values for the running server. The
     * file name places solaris-server.toml in a solaris subfolder.
     */
    public static void register() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, SPEC, "solaris/solaris-server.toml");
    }
}
