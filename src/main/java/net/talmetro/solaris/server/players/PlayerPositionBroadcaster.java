package net.talmetro.solaris.server.players;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.integration.guilds.GuildsIntegration;
import net.talmetro.solaris.network.S2CPlayerPositionsPacket;
import net.talmetro.solaris.server.SolarisServerAPI;

/**
 * Throttled player-position push. Every
 * {@code solaris-server.toml : player_update_ticks} server ticks, for each online player compute the set of
 * players they may see (mode = GUILD|ALL, same dimension, not spectator/hidden, honouring
 * hide_sneaking/hide_invisible/max_range) and send it as a single {@link S2CPlayerPositionsPacket}.
 * Players who currently see nobody AND who saw nobody on the previous broadcast are skipped entirely, so a
 * lone player on the server costs ~nothing.
 */
@EventBusSubscriber
public final class PlayerPositionBroadcaster {

	private static int counter = 0;
	/**
	 * Receivers who were told about at least one player on the previous broadcast. Used to
	 * distinguish "was rendered, now empty" (worth sending once so the client clears its set) from
	 * "has nobody to hide, never has" (skip entirely).
	 */
	private static final Set<UUID> LAST_SENT_NON_EMPTY = new HashSet<>();

	private PlayerPositionBroadcaster() {}

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		if (!SolarisServerConfig.SPEC.isLoaded()) {
			return; // no config yet; positions wait for load
		}
		SolarisServerConfig.PlayerVisibility mode = SolarisServerConfig.PLAYER_VISIBILITY.get();
		if (mode == SolarisServerConfig.PlayerVisibility.OFF) {
			// Resetting here means re-enabling the feature waits a full interval and starts with
			// no remembered receivers.
			counter = 0;
			LAST_SENT_NON_EMPTY.clear();
			return; // positions never leave the server
		}
		counter++;
		// Sends on the tick that brings counter up to the interval, then resets, so a value of 20
		// means every 20th tick and a value of 1 or less means every tick.
		if (counter < SolarisServerConfig.PLAYER_UPDATE_TICKS.get()) {
			return;
		}
		counter = 0;

		MinecraftServer server = event.getServer();
		List<ServerPlayer> players = server.getPlayerList().getPlayers();
		// Drop receivers who are no longer online so the set never grows unbounded across sessions.
		Set<UUID> online = new HashSet<>();
		for (ServerPlayer p : players) {
			online.add(p.getUUID());
		}
		// Removes receivers who logged out, so a returning player starts as "never sent" and this
		// set stays bounded by the online count.
		LAST_SENT_NON_EMPTY.retainAll(online);
		for (ServerPlayer receiver : players) {
			// Skips players whose connection is null, because the packet cannot be sent without
			// one.
			if (receiver.connection == null) {
				continue; // not fully joined yet (or about to disconnect); don't push at a null connection
			}
			// The receiver's dimension is used both to filter targets and to label the packet, so
			// the client can match the list to its own dimension.
			ResourceLocation dimension = receiver.level().dimension().location();
			// Global operator deny-list beats every per-player feature toggle — if the dimension
			// is in PLAYER_BLOCKED_DIMENSIONS, the whole feature is off here, no matter what
			// any client/personal override says.
			if (SolarisServerConfig.PLAYER_BLOCKED_DIMENSIONS.get().contains(dimension.toString())) {
				continue;
			}
			// Player-controlled override: a receiver who has switched Solaris off (or this particular
			// feature off) must not receive other players' positions at all.
			if (!SolarisServerAPI.isFeatureEnabled(receiver, "show_players")
					|| !SolarisServerAPI.getFeatureState(receiver, "show_players", dimension)
							.atLeast(SolarisFeatureState.VISIBLE)) {
				continue;
			}
			List<S2CPlayerPositionsPacket.Entry> entries = collectVisible(receiver, mode, players, dimension);
			// Saw nobody previously AND saw nobody now → nothing to clear, nothing to send.
			if (entries.isEmpty() && !LAST_SENT_NON_EMPTY.contains(receiver.getUUID())) {
				continue;
			}
			// The state is updated before sending, so the next tick sees whether this packet held
			// any players.
			if (entries.isEmpty()) {
				LAST_SENT_NON_EMPTY.remove(receiver.getUUID());
			} else {
				LAST_SENT_NON_EMPTY.add(receiver.getUUID());
			}
			PacketDistributor.sendToPlayer(receiver, new S2CPlayerPositionsPacket(dimension, entries));
		}
	}

	private static List<S2CPlayerPositionsPacket.Entry> collectVisible(ServerPlayer receiver,
			SolarisServerConfig.PlayerVisibility mode, Collection<ServerPlayer> everyone,
			ResourceLocation dimension) {
		// Seed from the narrow side: guild mode walks only the caller's online guildmates; ALL mode walks
		// every online player. Either way the full visibility filter below still runs, so a guildmate
		// standing in another dimension is skipped by the level().dimension() check.
		Collection<ServerPlayer> candidates = mode == SolarisServerConfig.PlayerVisibility.ALL
				? everyone
				: GuildsIntegration.getOnlineGuildmates(receiver);
		boolean hideSneaking = SolarisServerConfig.HIDE_SNEAKING.get();
		boolean hideInvisible = SolarisServerConfig.HIDE_INVISIBLE.get();
		int range = SolarisServerConfig.PLAYER_MAX_RANGE.get();
		// The bound is squared as a double, so a large range such as 50000 (2.5e9) cannot overflow
		// int.
		double rangeSq = (double) range * (double) range;
		List<S2CPlayerPositionsPacket.Entry> out = new ArrayList<>();
		for (ServerPlayer target : candidates) {
			// Excludes the receiver whether the candidate is the same object or only has the same
			// UUID.
			if (target == receiver || target.getUUID().equals(receiver.getUUID())) {
				continue;
			}
			if (!target.level().dimension().location().equals(dimension)) {
				continue;
			}
			if (target.isSpectator()) {
				continue;
			}
			if (SolarisServerAPI.isHiddenFromMap(target)) {
				continue;
			}
			if (hideInvisible && target.isInvisible()) {
				continue;
			}
			if (hideSneaking && target.isShiftKeyDown()) {
				continue;
			}
			// A range of 0 or less means no distance limit.
			if (range > 0 && target.distanceToSqr(receiver) > rangeSq) {
				continue;
			}
			out.add(new S2CPlayerPositionsPacket.Entry(target.getUUID(), target.getGameProfile().getName(),
					target.getBlockX(), target.getBlockY(), target.getBlockZ(), target.getYRot()));
			// Rows beyond MAX_ENTRIES are dropped in candidate order, not by distance, so nearer players
			// may be the ones left out.
			if (out.size() >= S2CPlayerPositionsPacket.MAX_ENTRIES) {
				break; // cap on rows per packet
			}
		}
		return out;
	}
}
