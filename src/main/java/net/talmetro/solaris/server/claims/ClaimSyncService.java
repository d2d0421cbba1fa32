package net.talmetro.solaris.server.claims;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.talmetro.solaris.PhoenixSolaris;
import net.talmetro.solaris.api.SolarisClaimsAPI;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.api.claims.ClaimProvider;
import net.talmetro.solaris.api.claims.ClaimSink;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.network.S2CClaimsPacket;
import net.talmetro.solaris.network.SolarisNetwork;
import net.talmetro.solaris.server.SolarisServerAPI;
import net.talmetro.solaris.server.SolarisServerUtil;

/**
 * Pushes a claim overlay to each player around their current chunk. The overlay is built entirely
 * from registered {@link net.talmetro.solaris.api.claims.ClaimProvider}s; players without the
 * Solaris mod are skipped, and players whose {@code claims} feature is disabled or not at least
 * visible in their dimension receive an empty overlay.
 */
@Mod.EventBusSubscriber(modid = "solaris", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClaimSyncService {

    /**
     * Upper bound on chunks accepted per player per sync, summed over all providers; later reports
     * are dropped silently.
     */
    private static final int MAX_CHUNKS = 20_000;
    /**
     * The window centre is snapped down to a multiple of 8 chunks, so small moves keep the same
     * window and overlay hash.
     */
    private static final int SNAP_SHIFT = 3;
    /**
     * Shared by all players: every player is synced on the same tick.
     */
    private static int counter;
    /** Hash of the last overlay sent to each player, so unchanged overlays aren't re-sent. */
    private static final Map<UUID, Integer> LAST_HASH = new HashMap<>();

    private ClaimSyncService() {
    }

    /** Drops a player's sent-hash so their next non-empty overlay is sent again. */
    public static void forget(UUID player) {
        LAST_HASH.remove(player);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!SolarisServerConfig.SPEC.isLoaded() || !SolarisServerConfig.CLAIMS_ENABLED.get()) {
            return;
        }
        if (SolarisClaimsAPI.providers().isEmpty()) {
            return;
        }
        // Sync runs once every CLAIMS_UPDATE_TICKS end-phase ticks, e.g. 20 gives one sync per 20
        // ticks; no counting happens while claims are disabled or no provider is registered.
        if (++counter < SolarisServerConfig.CLAIMS_UPDATE_TICKS.get()) {
            return;
        }
        counter = 0;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            sync(player);
        }
    }

    /** Grouping of chunks under one owner/colour, filled across all providers. */
    private static final class Accumulator {
        final String name;
        final int argb;
        final LongArrayList chunks = new LongArrayList();

        Accumulator(String name, int argb) {
            this.name = name;
            this.argb = argb;
        }
    }

    /**
     * Players without Solaris are skipped before the hash check, so their LAST_HASH entry is left
     * as it was.
     */
    private static void sync(ServerPlayer player) {
        if (!SolarisServerUtil.hasSolaris(player)) {
            return;
        }
        ResourceLocation dimension = player.m_9236_().m_46472_().m_135782_();

        // Viewer-based gating: claims are collected only when the claims feature is enabled for the
        // player and at least visible in this dimension.
        boolean allowed = SolarisServerAPI.isFeatureEnabled(player, "claims")
                && SolarisServerAPI.getFeatureState(player, "claims", dimension)
                .atLeast(SolarisFeatureState.VISIBLE);

        int radius = SolarisServerConfig.CLAIMS_RADIUS_CHUNKS.get();
        ChunkPos here = player.m_146902_();
        // Arithmetic shift floors toward negative infinity, e.g. chunk 13 snaps to 8 and chunk -3
        // snaps to -8.
        int centerX = (here.f_45578_ >> SNAP_SHIFT) << SNAP_SHIFT;
        int centerZ = (here.f_45579_ >> SNAP_SHIFT) << SNAP_SHIFT;
        // The window is 2*radius+1 chunks wide around the snapped centre, e.g. radius 16 and
        // centre 8 give x from -8 to 24.
        int minX = centerX - radius;
        int maxX = centerX + radius;
        int minZ = centerZ - radius;
        int maxZ = centerZ + radius;

        // Insertion order follows provider and report order, which fixes both packet order and
        // which owners survive the MAX_OWNERS cap.
        Map<String, Accumulator> owners = new LinkedHashMap<>();
        if (allowed) {
            // Single-element array so the lambda can update the count.
            final int[] total = {0};
            ClaimSink sink = (cx, cz, ownerName, argb) -> {
                // Chunks outside the window are ignored even if a provider reports them.
                if (cx < minX || cx > maxX || cz < minZ || cz > maxZ || total[0] >= MAX_CHUNKS) {
                    return;
                }
                total[0]++;
                // A null owner becomes the empty name, and names are cut to 32 characters.
                String name = ownerName == null ? "" : (ownerName.length() > 32
                        ? ownerName.substring(0, 32) : ownerName);
                // Grouping is by name and colour together, so one owner shown in two colours forms
                // two groups.
                owners.computeIfAbsent(name + "#" + argb, k -> new Accumulator(name, argb)).chunks.add(ChunkPos.m_45589_(cx, cz));
            };
            for (ClaimProvider provider : SolarisClaimsAPI.providers()) {
                try {
                    provider.collect(player, dimension, minX, minZ, maxX, maxZ, sink);
                } catch (Exception e) {
                    PhoenixSolaris.LOGGER.warn("A Solaris claim provider failed", e);
                }
            }
        }

        List<S2CClaimsPacket.Owner> out = new ArrayList<>();
        int hash = 0;
        for (Accumulator acc : owners.values()) {
            // At most MAX_OWNERS owners are sent; dropped owners still used up MAX_CHUNKS.
            if (out.size() >= S2CClaimsPacket.MAX_OWNERS) {
                break;
            }
            long[] chunks = acc.chunks.toLongArray();
            // Sorting makes the hash independent of the order in which providers reported chunks.
            Arrays.sort(chunks);
            out.add(new S2CClaimsPacket.Owner(acc.name, acc.argb, chunks));
            hash = 31 * hash + acc.name.hashCode();
            hash = 31 * hash + acc.argb;
            hash = 31 * hash + Arrays.hashCode(chunks);
        }
        // Mix in the context so a centre or dimension change busts the unchanged-hash cache.
        if (!out.isEmpty()) {
            hash = 31 * hash + dimension.hashCode();
            hash = 31 * hash + centerX;
            hash = 31 * hash + centerZ;
            // 0 is kept for the empty overlay, which is also the default for a player with no
            // entry.
            if (hash == 0) {
                hash = 1;
            }
        }

        // With no entry, an empty overlay matches the default and is not sent; an empty overlay is
        // sent only after a non-empty one.
        int last = LAST_HASH.getOrDefault(player.m_20148_(), 0);
        if (hash == last) {
            return;
        }
        LAST_HASH.put(player.m_20148_(), hash);
        SolarisNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new S2CClaimsPacket(dimension.toString(), centerX, centerZ, radius, out));
    }
}
