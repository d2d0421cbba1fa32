package net.talmetro.solaris.server.guild;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.talmetro.solaris.PhoenixSolaris;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.api.SolarisGuildAPI;
import net.talmetro.solaris.api.guild.GuildWaypointPermission;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.integration.guilds.GuildsIntegration;
import net.talmetro.solaris.network.S2CGuildWaypointsPacket;
import net.talmetro.solaris.network.S2CServerWaypointsPacket;
import net.talmetro.solaris.network.SolarisNetwork;
import net.talmetro.solaris.server.CapabilityService;
import net.talmetro.solaris.server.GuildWaypointData;
import net.talmetro.solaris.server.SolarisServerAPI;
import net.talmetro.solaris.server.SolarisServerUtil;
import net.talmetro.solaris.server.exploration.SharedVeinService;
import net.talmetro.solaris.server.waypoint.ServerWaypointService;

/**
 * Server side of Solaris's guild waypoint list. Entries are stored per guild in {@link GuildWaypointData},
 * keyed by the guilds mod's owner token, and synced to members as a separate packet.
 *
 * <p><b>Edit gating</b> follows {@code GUILD_WAYPOINT_EDIT_POLICY}: all members may edit, or otherwise only
 * players a registered {@link GuildWaypointPermission} hook allows.
 *
 * <p><b>Membership changes</b>: a periodic check (every {@link #MEMBERSHIP_CHECK_TICKS}) watches each
 * player's owner token; when it differs from the last synced value, the player's guild waypoints,
 * server capabilities and shared veins are re-sent.
 */
@Mod.EventBusSubscriber(modid = "solaris", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GuildWaypointService {

	/** How often the server re-checks guild membership (~2s). */
	private static final int MEMBERSHIP_CHECK_TICKS = 40;

	/**
	 * Counts END-phase ticks while the guilds mod is available, and resets every
	 * MEMBERSHIP_CHECK_TICKS.
	 */
	private static int counter = 0;

	/** Last guilds owner token seen per player, to detect guild joins/leaves/kicks/disbands. */
	private static final Map<UUID, UUID> LAST_TOKEN = new HashMap<>();

	private GuildWaypointService() {}

	/** Drops membership-tracking state for a player. */
	public static void forget(UUID player) {
		// Until sendTo runs again, this player's guild changes are not detected.
		LAST_TOKEN.remove(player);
	}

	/** True when the guild-waypoint integration is live: the guilds mod is installed and this player is actually in a guild. */
	public static boolean inGuild(ServerPlayer player) {
		// The owner token equals the player's own UUID when they are not in a guild.
		return GuildsIntegration.isAvailable() && !GuildsIntegration.ownerTokenFor(player).equals(player.m_20148_());
	}

	/** Sends {@code player} their own guild's shared waypoint list (possibly empty). */
	public static void sendTo(ServerPlayer player) {
		MinecraftServer server = player.m_20194_();
		if (server == null || !SolarisServerUtil.hasSolaris(player)) return;
		UUID token = GuildsIntegration.ownerTokenFor(player);
		LAST_TOKEN.put(player.m_20148_(), token); // keep membership tracking in step with what we just synced
		List<S2CServerWaypointsPacket.Entry> out = new ArrayList<>();
		if (inGuild(player)) {
			for (GuildWaypointData.Entry e : GuildWaypointData.get(server.m_129783_()).entries(token)) {
				out.add(new S2CServerWaypointsPacket.Entry(
						e.key(), e.name(), e.dimension(), e.x(), e.y(), e.z(), e.color(), e.icon(), e.category()));
			}
		}
		// Sent even when empty, so a player who left a guild has the stale list replaced.
		SolarisNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2CGuildWaypointsPacket(out));
	}

	/** Re-sends the guild list to {@code anyMember} and their online guildmates. */
	private static void broadcast(ServerPlayer anyMember) {
		sendTo(anyMember);
		// Each sendTo also records that player's current token, so the tick check won't resync
		// them again.
		for (ServerPlayer mate : GuildsIntegration.getOnlineGuildmates(anyMember)) sendTo(mate);
	}

	/** Periodically checks for guild membership changes and resyncs guild-dependent data when one is seen. */
	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !GuildsIntegration.isAvailable()) return;
		if (++counter < MEMBERSHIP_CHECK_TICKS) return;
		counter = 0;
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null) return;
		for (ServerPlayer player : server.m_6846_().m_11314_()) {
			UUID token = GuildsIntegration.ownerTokenFor(player);
			UUID last = LAST_TOKEN.get(player.m_20148_());
			// Players never synced have no entry and are skipped. sendTo stores the new token, so
			// one change triggers one resync.
			if (last != null && !last.equals(token)) {
				PhoenixSolaris.LOGGER.info("[Solaris] {} changed guild ({} -> {}); resyncing guild data",
						player.m_36316_().getName(), last, token);
				sendTo(player);
				CapabilityService.send(player);
				SharedVeinService.sendAll(player);
			}
		}
	}

	private static void tell(ServerPlayer player, String message, boolean ok) {
		player.m_213846_(Component.m_237113_(message).m_130940_(ok ? ChatFormatting.GREEN : ChatFormatting.RED));
	}

	/**
	 * True when {@code player} may change {@code guild}'s waypoint list: always under the
	 * {@code ALL_MEMBERS} policy, otherwise only if a registered permission hook allows it.
	 */
	public static boolean canEdit(ServerPlayer player, UUID guild) {
		// ALL_MEMBERS skips the hook. Under any other policy, with no hook registered, nobody may
		// edit.
		if (SolarisServerConfig.GUILD_WAYPOINT_EDIT_POLICY.get() == SolarisServerConfig.GuildWaypointEditors.ALL_MEMBERS) {
			return true;
		}
		GuildWaypointPermission hook = SolarisGuildAPI.waypointPermission();
		return hook != null && hook.canEdit(player, guild);
	}

	/** The acting player's guild token, or null (with a reason) if they can't change their guild's waypoints. */
	private static UUID checkAccess(ServerPlayer player) {
		// Checks run in this order and stop at the first failure, telling the player why.
		if (!SolarisServerConfig.SPEC.isLoaded() || !SolarisServerConfig.GUILD_WAYPOINTS_ENABLED.get()) {
			tell(player, "Guild waypoint lists are disabled on this server.", false);
			return null;
		}
		ResourceLocation dimension = player.m_9236_().m_46472_().m_135782_();
		// The player's current dimension decides, and the state must be at least ENABLED as well
		// as the feature being enabled.
		if (!SolarisServerAPI.isFeatureEnabled(player, "guild_share")
				|| !SolarisServerAPI.getFeatureState(player, "guild_share", dimension).atLeast(SolarisFeatureState.ENABLED)) {
			tell(player, "Guild sharing isn't available right now.", false);
			return null;
		}
		if (!inGuild(player)) {
			tell(player, "You're not in a guild.", false);
			return null;
		}
		UUID guild = GuildsIntegration.ownerTokenFor(player);
		if (!canEdit(player, guild)) {
			tell(player, "You don't have permission to change your guild's waypoints.", false);
			return null;
		}
		return guild;
	}

	/**
	 * Null becomes "". The value is trimmed before cutting, so limit("  abcd ", 2) gives "ab".
	 */
	private static String limit(String s, int max) {
		String t = s == null ? "" : s.trim();
		return t.length() > max ? t.substring(0, max) : t;
	}

	/**
	 * Creates (blank {@code key}) or overwrites (existing {@code key}) a guild waypoint as {@code player},
	 * validating the dimension and height range and normalising name, colour, icon and category.
	 */
	public static boolean upsert(ServerPlayer player, String key, String name, String dimension, int x, int y, int z,
								 String color, String icon, String category) {
		UUID guild = checkAccess(player);
		if (guild == null) return false;
		MinecraftServer server = player.m_20194_();
		if (server == null) return false;
		String cleanName = limit(name, 48);
		if (cleanName.isEmpty()) {
			tell(player, "A guild waypoint needs a name.", false);
			return false;
		}
		// The id must parse and name a level loaded on this server.
		ResourceLocation dimensionId = ResourceLocation.m_135820_(dimension);
		if (dimensionId == null || server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimensionId)) == null) {
			tell(player, "Unknown dimension for that waypoint.", false);
			return false;
		}
		// Inclusive range from -2048 to 2048. X and z are not bounded.
		if (y < -2048 || y > 2048) {
			tell(player, "That waypoint's height is out of range.", false);
			return false;
		}
		GuildWaypointData data = GuildWaypointData.get(server.m_129783_());
		String cleanKey = limit(key, 64);
		String finalKey;
		// A non-blank key edits an existing entry, which doesn't count against the maximum.
		if (!cleanKey.isEmpty()) {
			if (!data.has(guild, cleanKey)) {
				tell(player, "That guild waypoint no longer exists.", false);
				return false;
			}
			finalKey = cleanKey;
		} else {
			// The size limit applies only when a new entry is created.
			if (data.count(guild) >= SolarisServerConfig.GUILD_WAYPOINTS_MAX.get()) {
				tell(player, "Your guild's waypoint list is full.", false);
				return false;
			}
			String base = ServerWaypointService.slug(cleanName);
			// The base is cut to 36 so a numeric suffix stays well inside the 64-character key
			// limit. A taken "home" becomes "home_2", then "home_3" and so on.
			if (base.length() > 36) base = base.substring(0, 36);
			finalKey = base;
			for (int n = 2; data.has(guild, finalKey); n++) finalKey = base + "_" + n;
		}
		// Accepts 6 to 8 hex digits, uppercased. Anything else becomes white.
		String hex = color != null && color.matches("[0-9A-Fa-f]{6,8}") ? color.toUpperCase(Locale.ROOT) : "FFFFFF";
		// A blank icon or category falls back to DOT or Guild.
		String cleanIcon = limit(icon, 32).isEmpty() ? "DOT" : limit(icon, 32);
		String cleanCategory = limit(category, 32).isEmpty() ? "Guild" : limit(category, 32);
		data.put(guild, new GuildWaypointData.Entry(finalKey, cleanName, dimensionId.toString(),
				x, y, z, hex, cleanIcon, cleanCategory));
		tell(player, "Guild waypoint '" + cleanName + "' saved.", true);
		broadcast(player);
		return true;
	}

	/** Deletes {@code key} from {@code player}'s guild's waypoint list. */
	public static boolean remove(ServerPlayer player, String key) {
		UUID guild = checkAccess(player);
		if (guild == null) return false;
		MinecraftServer server = player.m_20194_();
		if (server == null) return false;
		GuildWaypointData data = GuildWaypointData.get(server.m_129783_());
		// The key is trimmed and cut to 64 characters, the same as in upsert, so keys created
		// there match.
		if (!data.remove(guild, limit(key, 64))) {
			tell(player, "That guild waypoint no longer exists.", false);
			return false;
		}
		tell(player, "Guild waypoint removed.", true);
		broadcast(player);
		return true;
	}

	/** Lists {@code player}'s guild's waypoints, or nothing when they aren't in a guild. */
	public static List<GuildWaypointData.Entry> list(ServerPlayer player) {
		MinecraftServer server = player.m_20194_();
		// Needs no config or permission checks. It only reads the player's own guild list.
		if (server == null || !inGuild(player)) return List.of();
		return GuildWaypointData.get(server.m_129783_()).entries(GuildsIntegration.ownerTokenFor(player));
	}
}
