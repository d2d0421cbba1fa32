package net.talmetro.solaris.client.player;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.talmetro.solaris.api.SolarisAPI;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.config.SolarisConfig;
import net.talmetro.solaris.network.S2CPlayerPositionsPacket;
import net.talmetro.solaris.server.ServerCapabilities;

@Mod.EventBusSubscriber(modid = "solaris", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class RemotePlayerTracker {

    /**
     * Strictly less than this counts as fresh. A snapshot received at 10 000 ms is stale from 25
     * 000 ms on.
     */
    private static final long EXPIRY_MS = 15_000L;

    /**
     * A player drawn on the map.
     */
    public record MapPlayer(UUID id, String name, double x, double z, float yaw, ResourceLocation skin) {
    }

    private static ResourceLocation snapshotDimension = null;
    private static List<S2CPlayerPositionsPacket.Entry> snapshot = List.of();
    /**
     * Starting at 0 means no snapshot counts as fresh before the first apply.
     */
    private static long snapshotReceivedAtMillis = 0L;

    private RemotePlayerTracker() {
    }

    /** Stores the server's latest player-position snapshot for a dimension. */
    public static void apply(ResourceLocation dimension, List<S2CPlayerPositionsPacket.Entry> entries) {
        snapshotDimension = dimension;
        snapshot = entries;
        snapshotReceivedAtMillis = System.currentTimeMillis();
    }

    public static void clear() {
        snapshotDimension = null;
        // The timestamp is left alone. Freshness still fails because dimension.equals(null) is
        // false.
        snapshot = List.of();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    /**
     * Resolves who to draw on the map this frame.
     *
     * <ul>
     *   <li>When the server reports player positions, a player the client tracks is drawn only if their id is in
     *       the server's fresh snapshot for this dimension; without a fresh snapshot, none of them is drawn.</li>
     *   <li>Otherwise every player the client tracks is drawn.</li>
     *   <li>In both cases, players from a fresh snapshot that the client isn't tracking are added as well.</li>
     * </ul>
     */
    public static List<MapPlayer> collect(Minecraft mc) {
        // Every return hands back this list, so callers always get a new mutable list, never null.
        List<MapPlayer> out = new ArrayList<>();
        LocalPlayer self = mc.f_91074_;
        if (mc.f_91073_ == null || self == null) {
            return out;
        }

        if (!SolarisConfig.SHOW_PLAYERS.get()) {
            return out;
        }

        ResourceLocation dimension = mc.f_91073_.m_46472_().m_135782_();

        // The feature state for this dimension applies on top of the config toggle.
        if (!SolarisAPI.getFeatureState("show_players", dimension).atLeast(SolarisFeatureState.VISIBLE)) {
            return out;
        }

        // The snapshot only counts while recent and for the dimension we're standing in.
        boolean snapshotIsFresh = System.currentTimeMillis() - snapshotReceivedAtMillis < EXPIRY_MS
                && dimension.equals(snapshotDimension);

        // Whether the server decides which players are shown.
        boolean authoritative = ServerCapabilities.playerPositions();

        // The ids the server said to draw, when it said anything this frame.
        Set<UUID> permitted = new HashSet<>();

        // When authoritative but stale, permitted stays empty, so the loop below drops every
        // tracked player.
        if (authoritative && snapshotIsFresh) {
            for (S2CPlayerPositionsPacket.Entry entry : snapshot) {
                permitted.add(entry.id());
            }
        }

        Set<UUID> seen = new HashSet<>();
        // Seeding the local player's id keeps them out of both the tracked list and the snapshot.
        seen.add(self.m_20148_());

        // Everyone the client is actually tracking.
        for (AbstractClientPlayer other : mc.f_91073_.m_6907_()) {
            // The first source to add an id wins. Tracked entities come first, so their live data
            // beats a snapshot entry for the same id.
            if (!seen.add(other.m_20148_())) {
                continue;
            }

            // When the server is authoritative, only players it listed are drawn.
            if (authoritative && !permitted.contains(other.m_20148_())) {
                continue;
            }

            out.add(new MapPlayer(
                    other.m_20148_(),
                    other.m_36316_().getName(),
                    other.m_20185_(),
                    other.m_20189_(),
                    other.m_146908_(),
                    other.m_108560_()));
        }

        // Players the server listed that the client isn't tracking come from the snapshot.
        if (snapshotIsFresh) {
            // This runs whether or not the server is authoritative, as long as the snapshot is
            // fresh.
            for (S2CPlayerPositionsPacket.Entry entry : snapshot) {
                if (!seen.add(entry.id())) {
                    continue;
                }

                // No live entity to carry a skin, so use the tab list entry; unknown players get the default skin.
                PlayerInfo info = mc.m_91403_() != null ? mc.m_91403_().m_104949_(entry.id()) : null;
                ResourceLocation skin = info != null
                        ? info.m_105337_()
                        : DefaultPlayerSkin.m_118627_(entry.id());

                // Centre the marker on the reported block.
                out.add(new MapPlayer(entry.id(), entry.name(), entry.x() + 0.5, entry.z() + 0.5, entry.yaw(), skin));
            }
        }

        return out;
    }
}
