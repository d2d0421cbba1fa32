/*
 * Works out, for each player and dimension, whether gated map features should be in the configured
 * locked or unlocked state, and stores that state under the player's guild owner token. Bindings
 * come from config strings and from SolarisGatesAPI registrations. apply groups them by feature
 * and dimension and tests each gate through isUnlocked, with one memo per call. refresh wraps
 * apply: when anything changed, it syncs the player and online guildmates and announces features
 * that left the locked state. It runs on advancement earn, on a periodic tick poll, and after
 * every grant or revoke; the static parse cache, warning set and poll counter are shared across
 * all of these.
 */
package net.talmetro.solaris.server.features;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.talmetro.solaris.PhoenixSolaris;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.api.SolarisGatesAPI;
import net.talmetro.solaris.api.gates.GateCondition;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.integration.guilds.GuildsIntegration;
import net.talmetro.solaris.server.ManualGateData;
import net.talmetro.solaris.server.SolarisFeatureStateData;
import net.talmetro.solaris.server.SolarisServerAPI;
import net.talmetro.wiki.api.gate.SuiteGates;

@Mod.EventBusSubscriber(modid = "solaris", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ProgressionGates {
	/**
	 * Record equality makes bindings with the same feature and dimension share one group list in
	 * apply.
	 */
	private record GroupKey(String feature, ResourceLocation dimension) {}

	/**
	 * changed decides whether clients are resynced; newlyUnlocked collects only features whose
	 * previous state was the locked state.
	 */
	private static final class Result {
		boolean changed = false;
		final Set<String> newlyUnlocked = new HashSet<>();
	}

	/**
	 * Snapshot of the config list last parsed, compared with equals so an unchanged list reuses
	 * parsed; null forces the first call to parse.
	 */
	private static List<? extends String> parsedFrom = null;
	private static List<SolarisGatesAPI.Binding> parsed = List.of();
	/**
	 * Holds every message already logged, so each distinct bad entry or gate exception warns only
	 * once while the class is loaded.
	 */
	private static final Set<String> WARNED = new HashSet<>();
	private static int pollCounter = 0;

	private ProgressionGates() {}

	/** Parses config entries of the form {@code feature[@dimension]=gate|gate...}, cached until the list changes. */
	private static List<SolarisGatesAPI.Binding> configBindings() {
		// Returns early before the config loads, leaving the cache untouched so parsing happens on
		// a later call.
		if (!SolarisServerConfig.SPEC.isLoaded()) return List.of();
		List<? extends String> raw = SolarisServerConfig.PROGRESSION_GATES.get();
		// Example: "pvp@minecraft:the_nether=a|b" gives feature pvp, dimension
		// minecraft:the_nether and anyOf [a, b]; "pvp=a" gets dimension text "*", which means
		// every loaded level.
		if (raw.equals(parsedFrom)) return parsed;
		List<SolarisGatesAPI.Binding> out = new ArrayList<>();
		for (String entry : raw) {
			int eq = entry.indexOf('=');
			if (eq < 0) {
				warnOnce("Ignoring Solaris gate '" + entry + "': expected feature@dimension=gate");
				continue;
			}
			String left = entry.substring(0, eq).trim();
			int at = left.indexOf('@');
			String feature = (at < 0 ? left : left.substring(0, at)).trim();
			String dimensionText = at < 0 ? "*" : left.substring(at + 1).trim();
			// Both "*" and dimension text that yields no ResourceLocation end up as null; the
			// check below tells them apart by looking at the text again.
			ResourceLocation dimension = "*".equals(dimensionText) ? null : ResourceLocation.m_135820_(dimensionText);
			List<String> anyOf = new ArrayList<>();
			// Blank segments, as in "a||b" or a trailing "|", are dropped.
			for (String gate : entry.substring(eq + 1).split("\\|")) {
				if (!gate.isBlank()) anyOf.add(gate.trim());
			}
			if (feature.isEmpty() || anyOf.isEmpty() || (dimension == null && !"*".equals(dimensionText))) {
				warnOnce("Ignoring Solaris gate '" + entry + "': expected feature@dimension=gate");
				continue;
			}
			out.add(new SolarisGatesAPI.Binding(feature, dimension, anyOf));
		}
		// A copy is stored so that the next comparison is made against exactly the list that was
		// parsed.
		parsedFrom = new ArrayList<>(raw);
		parsed = out;
		return parsed;
	}

	private static List<SolarisGatesAPI.Binding> allBindings() {
		// Config bindings come first, which sets the group order in apply.
		List<SolarisGatesAPI.Binding> all = new ArrayList<>(configBindings());
		all.addAll(SolarisGatesAPI.bindings());
		return all;
	}

	private static void warnOnce(String message) {
		if (WARNED.add(message)) PhoenixSolaris.LOGGER.warn(message);
	}

	/**
	 * The registered condition's answer is final, even when it is false; a condition that throws
	 * counts as closed. Otherwise SuiteGates, then manual grants, then advancement completion are
	 * checked, in that order.
	 */
	public static boolean isUnlocked(ServerPlayer player, String gateId) {
		GateCondition condition = SolarisGatesAPI.condition(gateId);
		if (condition != null) {
			try {
				return condition.test(player);
			} catch (Exception e) {
				warnOnce("Solaris gate '" + gateId + "' threw " + e);
				return false;
			}
		}
		if (SuiteGates.isKnown(gateId)) return SuiteGates.isOpenGate(player, gateId);
		MinecraftServer server = player.m_20194_();
		if (server == null) return false;
		// Manual grants are keyed by the owner token, so every player sharing that token sees the
		// gate as open.
		if (ManualGateData.get(server.m_129783_()).has(GuildsIntegration.ownerTokenFor(player), gateId)) return true;
		// A gate id that doesn't parse or names no loaded advancement falls through to false.
		ResourceLocation advancementId = ResourceLocation.m_135820_(gateId);
		if (advancementId != null) {
			Advancement advancement = server.m_129889_().m_136041_(advancementId);
			if (advancement != null) return player.m_8960_().m_135996_(advancement).m_8193_();
		}
		return false;
	}

	/**
	 * The refresh right after the store updates feature states and client views at once.
	 */
	public static void grant(ServerPlayer player, String gateId) {
		MinecraftServer server = player.m_20194_();
		if (server == null) return;
		ManualGateData.get(server.m_129783_()).grant(GuildsIntegration.ownerTokenFor(player), gateId);
		refresh(player);
	}

	public static void revoke(ServerPlayer player, String gateId) {
		MinecraftServer server = player.m_20194_();
		if (server == null) return;
		ManualGateData.get(server.m_129783_()).revoke(GuildsIntegration.ownerTokenFor(player), gateId);
		refresh(player);
	}

	public static Set<String> manualGates(ServerPlayer player) {
		MinecraftServer server = player.m_20194_();
		if (server == null) return Set.of();
		return ManualGateData.get(server.m_129783_()).list(GuildsIntegration.ownerTokenFor(player));
	}

	/**
	 * Reports no change when there is no server, the config isn't loaded, there are no bindings,
	 * or the locked and unlocked states are configured the same.
	 */
	private static Result apply(ServerPlayer player) {
		Result result = new Result();
		MinecraftServer server = player.m_20194_();
		if (server == null || !SolarisServerConfig.SPEC.isLoaded()) return result;
		List<SolarisGatesAPI.Binding> bindings = allBindings();
		if (bindings.isEmpty()) return result;
		SolarisFeatureState locked = SolarisServerConfig.GATE_LOCKED_STATE.get();
		SolarisFeatureState unlocked = SolarisServerConfig.GATE_UNLOCKED_STATE.get();
		if (locked == unlocked) return result;
		SolarisFeatureStateData data = SolarisFeatureStateData.get(server.m_129783_());
		UUID token = GuildsIntegration.ownerTokenFor(player);
		// The player counts as solo when the owner token is their own UUID; that decides below
		// whether an explicit state may be relocked.
		boolean solo = token.equals(player.m_20148_());
		Map<GroupKey, List<SolarisGatesAPI.Binding>> groups = new LinkedHashMap<>();
		for (SolarisGatesAPI.Binding binding : bindings) {
			if (binding.dimension() != null) {
				groups.computeIfAbsent(new GroupKey(binding.feature(), binding.dimension()), k -> new ArrayList<>()).add(binding);
			} else for (ResourceKey<Level> key : server.m_129784_()) {
				// a binding without a dimension applies to every loaded level
				groups.computeIfAbsent(new GroupKey(binding.feature(), key.m_135782_()), k -> new ArrayList<>()).add(binding);
			}
		}
		// Gate results don't depend on the dimension, so each gate is tested once per call even
		// when it appears in many groups.
		Map<String, Boolean> memo = new HashMap<>();
		for (Map.Entry<GroupKey, List<SolarisGatesAPI.Binding>> group : groups.entrySet()) {
			String feature = group.getKey().feature();
			ResourceLocation dimension = group.getKey().dimension();
			// every binding in the group must have at least one open gate
			boolean satisfied = true;
			for (SolarisGatesAPI.Binding binding : group.getValue()) {
				boolean any = false;
				for (String gate : binding.anyOf()) {
					// Example: bindings [a|b] and [c] in one group are satisfied only when (a or
					// b) and c are both open.
					if (memo.computeIfAbsent(gate, g -> isUnlocked(player, g))) {
						any = true;
						break;
					}
				}
				if (!any) {
					satisfied = false;
					break;
				}
			}
			SolarisFeatureState current = data.get(token, dimension, feature);
			boolean explicit = data.isExplicit(token, dimension, feature);
			if (satisfied) {
				// Also rewrites a matching but implicit state, and records change; only a change
				// from the locked state is announced.
				if (current != unlocked || !explicit) {
					data.set(token, dimension, feature, unlocked);
					result.changed = true;
					if (current == locked) result.newlyUnlocked.add(feature);
				}
				continue;
			}
			// An unsatisfied implicit state is written as locked whatever its current value.
			if (!explicit) {
				data.set(token, dimension, feature, locked);
				result.changed = true;
				continue;
			}
			// an explicit state is only relocked for solo players whose feature is currently unlocked
			if (solo && current == unlocked) {
				data.set(token, dimension, feature, locked);
				result.changed = true;
			}
		}
		return result;
	}

	/**
	 * Updates stored states only; no client sync or chat notice follows.
	 */
	public static void evaluate(ServerPlayer player) {
		apply(player);
	}

	public static void refresh(ServerPlayer player) {
		Result result = apply(player);
		if (!result.changed) return;
		SolarisServerAPI.syncToClient(player);
		// Guildmates are synced too, because the states are stored under the shared owner token.
		for (ServerPlayer mate : GuildsIntegration.getOnlineGuildmates(player)) SolarisServerAPI.syncToClient(mate);
		for (String feature : result.newlyUnlocked) {
			player.m_5661_(Component.m_237113_("Map feature unlocked: " + feature).m_130940_(ChatFormatting.GREEN), true);
		}
	}

	@SubscribeEvent
	public static void onAdvancementEarned(AdvancementEvent.AdvancementEarnEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) refresh(player);
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !SolarisServerConfig.SPEC.isLoaded()) return;
		int interval = SolarisServerConfig.PROGRESSION_POLL_TICKS.get();
		// An interval of zero or less turns polling off; with 100, every 100th END-phase tick
		// refreshes all online players.
		if (interval <= 0) return;
		if (++pollCounter < interval) return;
		pollCounter = 0;
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null) return;
		// Polling picks up gates that can change without an advancement event, such as registered
		// conditions.
		for (ServerPlayer player : server.m_6846_().m_11314_()) refresh(player);
	}
}
