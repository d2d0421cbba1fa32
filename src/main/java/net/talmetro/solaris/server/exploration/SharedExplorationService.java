/*
 * Keeps a guild's shared map of explored chunks in step between the server store and the clients
 * of its members. handleUpload rate-limits, validates and stores compressed chunk blobs that
 * clients upload, then relays the new ones live to nearby guildmates in the same dimension.
 * handleSyncRequest compares a window of the client's have-bits with the store. It asks the client
 * to upload the chunks only the client has, and queues the chunks only the server has into a
 * per-player download queue. onServerTick drains those queues through sendBlobs every fourth tick
 * and saves dirty stores periodically; per-player state lives in the static maps and is dropped by
 * forget or on server stop.
 */
package net.talmetro.solaris.server.exploration;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.common.SharedChunkBlob;
import net.talmetro.solaris.common.SharedChunkFormat;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.integration.guilds.GuildsIntegration;
import net.talmetro.solaris.network.S2CSharedChunksPacket;
import net.talmetro.solaris.network.S2CSharedUploadWantPacket;
import net.talmetro.solaris.network.SolarisNetwork;
import net.talmetro.solaris.server.GuildMapStore;
import net.talmetro.solaris.server.SolarisServerAPI;
import net.talmetro.solaris.server.SolarisServerUtil;
import net.talmetro.solaris.server.guild.GuildWaypointService;

/**
 * Uploads (validated with SharedChunkFormat before storing), downloads
 * (streamed nearest-first around the requested window) and live relay for guild shared
 * exploration.
 */
@Mod.EventBusSubscriber(modid = "solaris", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SharedExplorationService {

    /**
     * Coordinate limit in chunks: the 30,000,000-block world limit over 16 blocks per chunk gives
     * 1,875,000. Uploaded blobs and sync windows past it are ignored.
     */
    private static final int MAX_COORD = 30_000_000 / 16;
    /**
     * Downloads stream once every 4 server ticks, which is 5 passes a second at 20 ticks per
     * second.
     */
    private static final int DOWNLOAD_TICK_INTERVAL = 4;
    /**
     * sendBlobs closes a packet once it holds 16 blobs or once the next blob would push its data
     * past 40,000 bytes.
     */
    private static final int PACKET_MAX_BLOBS = 16;
    private static final int PACKET_MAX_BYTES = 40_000;
    /**
     * Minimum gap of 40 ticks, 2 seconds at 20 ticks per second, between accepted sync requests
     * from one player.
     */
    private static final int SYNC_COOLDOWN_TICKS = 40;

    private static final RateLimiter UPLOAD_LIMITER = new RateLimiter();
    /**
     * Per player, the chunk keys waiting to be streamed, in order from the front. DOWNLOAD_QUEUED
     * holds the same keys as a set so that membership checks don't scan the deque; the two are
     * filled, polled and dropped together.
     */
    private static final Map<UUID, ArrayDeque<Long>> DOWNLOAD_QUEUES = new HashMap<>();
    private static final Map<UUID, Set<Long>> DOWNLOAD_QUEUED = new HashMap<>();
    /**
     * Cap on the length of one player's queue; handleSyncRequest takes no new keys once it is
     * reached.
     */
    private static final int MAX_DOWNLOAD_QUEUE = 40_000;
    /**
     * Dimension id that each player's queue belongs to. A sync in another dimension, or the player
     * moving, throws the queue away.
     */
    private static final Map<UUID, String> DOWNLOAD_DIMENSIONS = new HashMap<>();
    /**
     * Server tick of each player's last accepted sync request, used for the cooldown.
     */
    private static final Map<UUID, Integer> LAST_SYNC_TICK = new HashMap<>();

    /**
     * Running totals that are reported only by status.
     */
    private static long uploadsAccepted;
    private static long uploadsRejected;
    private static long uploadsDroppedLoading;
    private static long uploadsThrottled;
    private static long chunksRelayed;

    private SharedExplorationService() {
    }

    /**
     * Drops every piece of per-player state this class holds, including the player's upload
     * rate-limit record.
     */
    public static void forget(UUID playerId) {
        UPLOAD_LIMITER.forget(playerId);
        DOWNLOAD_QUEUES.remove(playerId);
        DOWNLOAD_QUEUED.remove(playerId);
        DOWNLOAD_DIMENSIONS.remove(playerId);
        LAST_SYNC_TICK.remove(playerId);
    }

    /**
     * All four gates must pass: the shared exploration config is loaded and switched on; the
     * player runs the Solaris client and is in a guild; the per-player feature toggle is on; and
     * the feature state in this dimension is at least ENABLED. Uploaders, relay targets, sync
     * requests and each streaming pass are all checked with it.
     */
    private static boolean allowed(ServerPlayer player, ResourceLocation dimension) {
        if (!SolarisServerConfig.SPEC.isLoaded() || !SolarisServerConfig.SHARED_EXPLORATION_ENABLED.get()) {
            return false;
        }
        if (!SolarisServerUtil.hasSolaris(player) || !GuildWaypointService.inGuild(player)) {
            return false;
        }
        if (!SolarisServerAPI.isFeatureEnabled(player, "shared_exploration")) {
            return false;
        }
        return SolarisServerAPI.getFeatureState(player, "shared_exploration", dimension)
                .atLeast(SolarisFeatureState.ENABLED);
    }

    /**
     * Parses the id sent by the client and returns it only if the server has a level under that
     * key. A malformed id or an unknown dimension gives null, and callers then drop the request.
     */
    private static ResourceLocation validDimension(MinecraftServer server, String id) {
        ResourceLocation dim = ResourceLocation.m_135820_(id);
        return dim != null && server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dim)) != null ? dim : null;
    }

    public static void handleUpload(ServerPlayer player, String dimensionId, List<SharedChunkBlob> blobs) {
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }
        ResourceLocation dimension = validDimension(server, dimensionId);
        if (dimension == null || !allowed(player, dimension)) {
            return;
        }
        // Stores are keyed by the guild owner token, so all players who map to the same token
        // share one store per dimension.
        UUID ownerToken = GuildsIntegration.ownerTokenFor(player);
        GuildMapStore.DimStore store = GuildMapStore.get(server, ownerToken, dimension.toString());
        // A null store is not loaded yet. The whole batch is counted as dropped, nothing is
        // stored, and the client is not told.
        if (store == null) {
            uploadsDroppedLoading += blobs.size();
            return;
        }
        // The limiter grants how many blobs of this batch may be handled now at the configured
        // rate, and only that many from the front are looked at. For example, a batch of 50 with
        // an allowance of 30 handles blobs 0 to 29 and adds 20 to uploadsThrottled.
        int allowance = UPLOAD_LIMITER.take(player.m_20148_(), blobs.size(), server.m_129921_(),
                SolarisServerConfig.SHARED_EXPLORATION_UPLOAD_PER_SECOND.get());
        int maxChunks = SolarisServerConfig.SHARED_EXPLORATION_MAX_CHUNKS.get();
        if (allowance < blobs.size()) {
            uploadsThrottled += blobs.size() - allowance;
        }
        List<SharedChunkBlob> added = new ArrayList<>();
        for (int i = 0; i < allowance; i++) {
            SharedChunkBlob blob = blobs.get(i);
            // Blobs with out-of-range coordinates are skipped without being counted as rejected.
            if (Math.abs(blob.x()) > MAX_COORD || Math.abs(blob.z()) > MAX_COORD) {
                continue;
            }
            // Decompression serves only to reject malformed data; the original compressed bytes
            // are what get stored and relayed.
            if (SharedChunkFormat.inflateChecked(blob.data()) == null) {
                uploadsRejected++;
                continue;
            }
            // Only chunks the store doesn't already hold are added, and maxChunks is passed
            // through as the store's limit. Blobs refused here appear in neither the accepted
            // count nor the rejected count.
            if (GuildMapStore.putIfAbsent(store, blob.x(), blob.z(), blob.data(), maxChunks)) {
                added.add(blob);
            }
        }
        uploadsAccepted += added.size();
        if (added.isEmpty()) {
            return;
        }
        // Only newly stored chunks are relayed, so re-uploads of chunks the store already holds
        // send nothing.
        relay(player, dimension, added);
    }

    private static void relay(ServerPlayer uploader, ResourceLocation dimension, List<SharedChunkBlob> added) {
        int radius = SolarisServerConfig.SHARED_EXPLORATION_RELAY_RADIUS.get();
        // A target must be another online guildmate who stands in the same dimension and passes
        // allowed(). It gets only the blobs within radius chunks of its own chunk on both axes,
        // which is a square. For example, radius 8 and a mate at chunk (10, 10) cover chunks (2,
        // 2) through (18, 18).
        for (ServerPlayer mate : GuildsIntegration.getOnlineGuildmates(uploader)) {
            if (mate == uploader
                    || !mate.m_9236_().m_46472_().m_135782_().equals(dimension)
                    || !allowed(mate, dimension)) {
                continue;
            }
            ChunkPos at = mate.m_146902_();
            List<SharedChunkBlob> near = new ArrayList<>();
            for (SharedChunkBlob blob : added) {
                if (Math.abs(blob.x() - at.f_45578_) <= radius && Math.abs(blob.z() - at.f_45579_) <= radius) {
                    near.add(blob);
                }
            }
            // An empty near list adds nothing to the counter, and sendBlobs sends no packet for
            // it.
            chunksRelayed += near.size();
            sendBlobs(mate, dimension.toString(), near);
        }
    }

    /**
     * Builds readable diagnostic lines: one for each gate of allowed(), the size of the guild
     * store, this player's queued downloads and the running totals.
     */
    public static List<String> status(ServerPlayer player) {
        List<String> lines = new ArrayList<>();
        ResourceLocation dimension = player.m_9236_().m_46472_().m_135782_();
        lines.add("sharedExploration.enabled = "
                + (SolarisServerConfig.SPEC.isLoaded() && SolarisServerConfig.SHARED_EXPLORATION_ENABLED.get()));
        lines.add("client has Solaris = " + SolarisServerUtil.hasSolaris(player));
        boolean inGuild = GuildWaypointService.inGuild(player);
        lines.add("in a guild = " + inGuild + " (owner token " + GuildsIntegration.ownerTokenFor(player) + ")");
        lines.add("shared_exploration feature: toggle=" + SolarisServerAPI.isFeatureEnabled(player,
                "shared_exploration") + ", state in " + dimension + " = "
                + SolarisServerAPI.getFeatureState(player, "shared_exploration", dimension));
        lines.add("allowed right now = " + allowed(player, dimension));
        MinecraftServer server = player.m_20194_();
        // The store lookup is skipped for players outside a guild; a null store is reported as
        // still loading.
        if (server != null && inGuild) {
            GuildMapStore.DimStore store = GuildMapStore.get(server,
                    GuildsIntegration.ownerTokenFor(player), dimension.toString());
            lines.add("guild store for " + dimension + ": "
                    + (store == null ? "still loading" : store.chunks.size() + " chunk(s)"));
        }
        ArrayDeque<Long> queued = DOWNLOAD_QUEUES.get(player.m_20148_());
        lines.add("queued downloads for this player = " + (queued == null ? 0 : queued.size()));
        lines.add("since start: uploads accepted " + uploadsAccepted + ", rejected (malformed) " + uploadsRejected
                + ", dropped while loading " + uploadsDroppedLoading + ", turned away by the rate limit "
                + uploadsThrottled + ", chunks relayed live " + chunksRelayed);
        return lines;
    }

    /**
     * Splits the blobs into packets in order. Because of the non-empty check, a single blob larger
     * than the byte limit still goes out alone in its own packet. For example, blobs of 15,000
     * bytes each go 2 per packet, since a third would make 45,000. An empty list sends nothing.
     */
    private static void sendBlobs(ServerPlayer player, String dimension, List<SharedChunkBlob> blobs) {
        List<SharedChunkBlob> batch = new ArrayList<>();
        int bytes = 0;
        for (SharedChunkBlob blob : blobs) {
            boolean overflow = !batch.isEmpty()
                    && (batch.size() >= PACKET_MAX_BLOBS || bytes + blob.data().length > PACKET_MAX_BYTES);
            if (overflow) {
                SolarisNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new S2CSharedChunksPacket(dimension, batch));
                batch = new ArrayList<>();
                bytes = 0;
            }
            batch.add(blob);
            bytes += blob.data().length;
        }
        if (!batch.isEmpty()) {
            SolarisNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new S2CSharedChunksPacket(dimension, batch));
        }
    }

    /**
     * Compares a WINDOW by WINDOW square of chunks, starting at corner (minX, minZ), with the
     * guild store. Bit col of haveBits[row] says that the client already has chunk (minX + col,
     * minZ + row). Chunks that only the server has are queued for streaming; chunks that only the
     * client has are asked for with a want packet that uses the same bit layout.
     */
    public static void handleSyncRequest(ServerPlayer player, String dimensionId, int minX, int minZ, long[] haveBits) {
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }
        ResourceLocation dimension = validDimension(server, dimensionId);
        if (dimension == null || !allowed(player, dimension)) {
            return;
        }
        if (Math.abs(minX) > MAX_COORD || Math.abs(minZ) > MAX_COORD) {
            return;
        }
        int now = server.m_129921_();
        Integer last = LAST_SYNC_TICK.get(player.m_20148_());
        // Requests inside the cooldown are dropped outright, not deferred.
        if (last != null && now - last < SYNC_COOLDOWN_TICKS) {
            return;
        }
        UUID ownerToken = GuildsIntegration.ownerTokenFor(player);
        GuildMapStore.DimStore store = GuildMapStore.get(server, ownerToken, dimension.toString());
        if (store == null) {
            return;
        }
        // The cooldown is stamped only after the store is available, so a request that finds the
        // store still loading does not block the next one.
        LAST_SYNC_TICK.put(player.m_20148_(), now);

        long[] want = new long[SharedChunkFormat.WINDOW];
        boolean anyWant = false;
        List<Long> toSend = new ArrayList<>();
        for (int row = 0; row < SharedChunkFormat.WINDOW; row++) {
            for (int col = 0; col < SharedChunkFormat.WINDOW; col++) {
                long key = ChunkPos.m_45589_(minX + col, minZ + row);
                boolean clientHas = (haveBits[row] >>> col & 1L) != 0L;
                boolean serverHas = store.chunks.containsKey(key);
                if (serverHas && !clientHas) {
                    toSend.add(key);
                } else if (clientHas && !serverHas) {
                    want[row] |= 1L << col;
                    anyWant = true;
                }
            }
        }
        // The want packet goes out independently of whether anything needs downloading.
        if (anyWant) {
            SolarisNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new S2CSharedUploadWantPacket(dimension.toString(), minX, minZ, want));
        }

        // Sorting by squared distance from the window centre makes the middle of the client's view
        // stream first; comparing squared distances gives the same order without square roots.
        double centerX = minX + SharedChunkFormat.WINDOW / 2.0;
        double centerZ = minZ + SharedChunkFormat.WINDOW / 2.0;
        toSend.sort((first, second) -> Double.compare(distanceSq(first, centerX, centerZ),
                distanceSq(second, centerX, centerZ)));

        if (toSend.isEmpty()) {
            return;
        }
        // A sync in a different dimension first discards the old queue, because those keys name
        // chunks of the other dimension.
        String previousDim = DOWNLOAD_DIMENSIONS.get(player.m_20148_());
        if (previousDim != null && !previousDim.equals(dimension.toString())) {
            DOWNLOAD_QUEUES.remove(player.m_20148_());
            DOWNLOAD_QUEUED.remove(player.m_20148_());
        }
        var queue = DOWNLOAD_QUEUES.computeIfAbsent(player.m_20148_(), id -> new ArrayDeque<>());
        var queued = DOWNLOAD_QUEUED.computeIfAbsent(player.m_20148_(), id -> new HashSet<>());
        DOWNLOAD_DIMENSIONS.put(player.m_20148_(), dimension.toString());
        // Only the nearest new keys that fit under the cap are taken. Walk them farthest-first and push
        // to the front so the nearest chunks end up streamed first.
        int room = MAX_DOWNLOAD_QUEUE - queue.size();
        // For example, with room 2 and toSend [A, B, C] where B is already queued, the scan counts
        // A and C and ends at 3. The backward pass then pushes C and then A, since adding B fails.
        // The queue becomes A, C, then the older keys, and B keeps its old place.
        int end = 0;
        for (; end < toSend.size() && room > 0; end++) {
            if (!queued.contains(toSend.get(end))) {
                room--;
            }
        }
        for (int i = end - 1; i >= 0; i--) {
            long key = toSend.get(i);
            if (queued.add(key)) {
                queue.addFirst(key);
            }
        }
    }

    /**
     * Squared distance, in chunks, from the chunk packed in the key to the point (cx, cz).
     */
    private static double distanceSq(long packed, double cx, double cz) {
        double dx = ChunkPos.m_45592_(packed) - cx;
        double dz = ChunkPos.m_45602_(packed) - cz;
        return dx * dx + dz * dz;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !SolarisServerConfig.SPEC.isLoaded()
                || !SolarisServerConfig.SHARED_EXPLORATION_ENABLED.get()) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        // The save interval is configured in minutes and counted in ticks at 20 per second, so 5
        // minutes is 6,000 ticks. Periodic saves pass false, while the stop handler passes true.
        if (++saveCounter >= SolarisServerConfig.SHARED_EXPLORATION_SAVE_MINUTES.get() * 20 * 60) {
            saveCounter = 0;
            GuildMapStore.saveDirty(server, false);
        }
        if (++downloadCounter < DOWNLOAD_TICK_INTERVAL) {
            return;
        }
        downloadCounter = 0;
        streamDownloads(server);
    }

    /**
     * Tick counters for the two intervals in onServerTick; they are reset only when they fire.
     */
    private static int downloadCounter;
    private static int saveCounter;

    /**
     * Sends each queued player up to perTick chunks from the front of the queue. A queue is
     * dropped when its player is offline, is in another dimension or is no longer allowed, and
     * also once the queue is empty. While the store is still loading, the queue is kept for the
     * next pass.
     */
    private static void streamDownloads(MinecraftServer server) {
        if (DOWNLOAD_QUEUES.isEmpty()) {
            return;
        }
        // Converts the per-second rate into one pass. For example, 100 per second times 4 ticks
        // over 20 gives 20 per pass, 5 passes a second. Rates below 5 divide down to 0, so at
        // least 1 chunk is sent.
        int perTick = Math.max(1, SolarisServerConfig.SHARED_EXPLORATION_DOWNLOAD_PER_SECOND.get()
                * DOWNLOAD_TICK_INTERVAL / 20);
        // The loop runs over a copy of the keys because it removes map entries as it goes.
        for (UUID id : new ArrayList<>(DOWNLOAD_QUEUES.keySet())) {
            ServerPlayer player = server.m_6846_().m_11259_(id);
            var queue = DOWNLOAD_QUEUES.get(id);
            String dimensionId = DOWNLOAD_DIMENSIONS.get(id);
            if (player == null || queue == null || dimensionId == null
                    || !player.m_9236_().m_46472_().m_135782_().toString().equals(dimensionId)) {
                DOWNLOAD_QUEUES.remove(id);
                DOWNLOAD_QUEUED.remove(id);
                DOWNLOAD_DIMENSIONS.remove(id);
                continue;
            }
            ResourceLocation dimension = ResourceLocation.m_135820_(dimensionId);
            if (dimension == null || !allowed(player, dimension)) {
                DOWNLOAD_QUEUES.remove(id);
                DOWNLOAD_QUEUED.remove(id);
                DOWNLOAD_DIMENSIONS.remove(id);
                continue;
            }
            GuildMapStore.DimStore store = GuildMapStore.get(server, GuildsIntegration.ownerTokenFor(player), dimensionId);
            if (store == null) {
                continue;
            }
            List<SharedChunkBlob> out = new ArrayList<>();
            // Keys whose chunk is not in the store are polled and skipped without counting toward
            // perTick, so polling goes on until perTick blobs are gathered or the queue is empty.
            while (out.size() < perTick && !queue.isEmpty()) {
                long key = queue.poll();
                var queuedKeys = DOWNLOAD_QUEUED.get(id);
                if (queuedKeys != null) {
                    queuedKeys.remove(key);
                }
                GuildMapStore.Stored stored = store.chunks.get(key);
                if (stored != null) {
                    out.add(new SharedChunkBlob(ChunkPos.m_45592_(key), ChunkPos.m_45602_(key), stored.data()));
                }
            }
            sendBlobs(player, dimensionId, out);
            if (queue.isEmpty()) {
                DOWNLOAD_QUEUES.remove(id);
                DOWNLOAD_QUEUED.remove(id);
                DOWNLOAD_DIMENSIONS.remove(id);
            }
        }
    }

    /**
     * Dirty stores are saved with the true flag, then cached stores and all download and cooldown
     * state are cleared. The upload limiter and the totals are left untouched.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        GuildMapStore.saveDirty(event.getServer(), true);
        GuildMapStore.clear();
        DOWNLOAD_QUEUES.clear();
        DOWNLOAD_QUEUED.clear();
        DOWNLOAD_DIMENSIONS.clear();
        LAST_SYNC_TICK.clear();
    }
}
