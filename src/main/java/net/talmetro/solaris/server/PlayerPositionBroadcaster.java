/*
 * Every configured number of server ticks, sends each player with the Solaris channel a packet
 * listing the other players they may see in their own dimension. The tick handler checks the
 * visibility mode, the receiver's blocked dimensions, feature flag and feature state.
 * collectVisible then picks candidates, either all players or the receiver's online guildmates,
 * and filters them by dimension, the hide settings, hidden-from-map and range. An empty list is
 * sent only once after a non-empty one, tracked per receiver in a shared static set.
 */
package net.talmetro.solaris.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.integration.guilds.GuildsIntegration;
import net.talmetro.solaris.network.S2CPlayerPositionsPacket;
import net.talmetro.solaris.network.SolarisNetwork;

@Mod.EventBusSubscriber(modid = "solaris", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlayerPositionBroadcaster {

    /**
     * Counts ticks since the last broadcast. It resets to 0 on each broadcast and whenever the
     * mode is OFF.
     */
    private static int counter = 0;

    /** Receivers whose last packet contained at least one entry, so we send one more clearing packet. */
    private static final Set<UUID> LAST_SENT_NON_EMPTY = new HashSet<>();

    private PlayerPositionBroadcaster() {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so the counter advances once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!SolarisServerConfig.SPEC.isLoaded()) return;

        SolarisServerConfig.PlayerVisibility mode = SolarisServerConfig.PLAYER_VISIBILITY.get();
        if (mode == SolarisServerConfig.PlayerVisibility.OFF) {
            // With the mode off no clearing packets are owed, and turning the mode back on waits a
            // full interval.
            counter = 0;
            LAST_SENT_NON_EMPTY.clear();
            return;
        }

        counter++;
        // With an interval of 20, the counter reaches 20 on the 20th tick, broadcasts and restarts
        // from 0. An interval of 1 or less broadcasts every tick.
        if (counter < SolarisServerConfig.PLAYER_UPDATE_TICKS.get()) return;
        counter = 0;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        List<ServerPlayer> players = server.m_6846_().m_11314_();
        Set<UUID> online = new HashSet<>();
        for (ServerPlayer p : players) online.add(p.m_20148_());
        // Drops receivers who are no longer online, so the set holds at most the current players.
        LAST_SENT_NON_EMPTY.retainAll(online);

        for (ServerPlayer receiver : players) {
            if (receiver.f_8906_ == null || !SolarisNetwork.CHANNEL.isRemotePresent(receiver.f_8906_.f_9742_)) {
                continue;
            }
            ResourceLocation dimension =
                    receiver.m_9236_().m_46472_().m_135782_();
            // A receiver in a blocked dimension, with show_players disabled, or with a feature
            // state below VISIBLE gets no packet this round and keeps its LAST_SENT_NON_EMPTY
            // entry unchanged.
            if (SolarisServerConfig.PLAYER_BLOCKED_DIMENSIONS
                            .get()
                            .contains(dimension.toString())
                    || !SolarisServerAPI.isFeatureEnabled(receiver, "show_players")) {
                continue;
            }
            if (!SolarisServerAPI.getFeatureState(receiver, "show_players", dimension)
                    .atLeast(SolarisFeatureState.VISIBLE)) {
                continue;
            }

            List<S2CPlayerPositionsPacket.Entry> entries = collectVisible(receiver, mode, players, dimension);
            // An empty list goes out only if the last packet sent had entries, which tells the
            // client to clear; later empty rounds send nothing.
            if (entries.isEmpty() && !LAST_SENT_NON_EMPTY.contains(receiver.m_20148_())) continue;

            // The recorded outcome decides whether the next empty round owes a clearing packet.
            if (entries.isEmpty()) LAST_SENT_NON_EMPTY.remove(receiver.m_20148_());
            else LAST_SENT_NON_EMPTY.add(receiver.m_20148_());

            SolarisNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> receiver), new S2CPlayerPositionsPacket(dimension, entries));
        }
    }

    private static List<S2CPlayerPositionsPacket.Entry> collectVisible(
            ServerPlayer receiver,
            SolarisServerConfig.PlayerVisibility mode,
            Collection<ServerPlayer> everyone,
            ResourceLocation dimension) {
        // Any mode other than ALL limits candidates to the receiver's online guildmates.
        Collection<ServerPlayer> candidates =
                mode == SolarisServerConfig.PlayerVisibility.ALL ? everyone : GuildsIntegration.getOnlineGuildmates(receiver);

        boolean hideSneaking = SolarisServerConfig.HIDE_SNEAKING.get();
        boolean hideInvisible = SolarisServerConfig.HIDE_INVISIBLE.get();
        int range = SolarisServerConfig.PLAYER_MAX_RANGE.get();
        // Squared in double so range times range cannot overflow an int; a range of 100 gives
        // 10000.0, compared with the target's squared value.
        double rangeSq = (double) range * range;

        List<S2CPlayerPositionsPacket.Entry> out = new ArrayList<>();
        for (ServerPlayer target : candidates) {
            // Skips the receiver, matched by identity or by UUID.
            if (target == receiver || target.m_20148_().equals(receiver.m_20148_())) continue;
            if (!target.m_9236_().m_46472_().m_135782_().equals(dimension)) continue;
            if (target.m_5833_()) continue;
            if (SolarisServerAPI.isHiddenFromMap(target)) continue;
            if (hideInvisible && target.m_20145_()) continue;
            if (hideSneaking && target.m_6144_()) continue;
            // A range of 0 or less turns off the distance check.
            if (range > 0 && target.m_20280_(receiver) > rangeSq) continue;

            out.add(new S2CPlayerPositionsPacket.Entry(
                    target.m_20148_(),
                    target.m_36316_().getName(),
                    target.m_146903_(),
                    target.m_146904_(),
                    target.m_146907_(),
                    target.m_146908_()));
            // At most MAX_ENTRIES entries go in one packet. Later candidates in iteration order are left
            // out.
            if (out.size() >= S2CPlayerPositionsPacket.MAX_ENTRIES) break;
        }
        return out;
    }
}
