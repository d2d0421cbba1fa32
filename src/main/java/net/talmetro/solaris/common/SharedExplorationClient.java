/*
 * Client side of guild map sharing. Every fifth client tick it uploads encoded chunks within a
 * per-step budget, then asks the server about one 64×64-chunk window at a time by sending a
 * bitmask of the chunks it already holds. The server's replies come back through receiveChunks,
 * which stores a chunk only if it is not known locally, and through receiveWant, whose requested
 * chunks are uploaded before locally queued ones. Each upload schedules a delayed re-request of
 * its aligned window as a check. All state is static; UPLOAD_QUEUE and WANTED are touched only
 * under their own locks, and onLogout resets the queues and throttles.
 */
package net.talmetro.solaris.common;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.talmetro.solaris.PhoenixSolaris;
import net.talmetro.solaris.api.SolarisAPI;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.client.color.ChunkKey;
import net.talmetro.solaris.client.color.PersistentChunkStore;
import net.talmetro.solaris.client.render.MapTileCache;
import net.talmetro.solaris.client.render.SolarisTexture;
import net.talmetro.solaris.config.SolarisConfig;
import net.talmetro.solaris.network.C2SSharedChunksPacket;
import net.talmetro.solaris.network.C2SSharedSyncRequestPacket;
import net.talmetro.solaris.network.SolarisNetwork;
import net.talmetro.solaris.server.ServerCapabilities;

@Mod.EventBusSubscriber(modid = "solaris", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SharedExplorationClient {

    /**
     * 64 chunks per side, matching the 64-bit rows of the have and want masks: array index z is
     * the row, and bit x of that long is chunk (minX + x, minZ + z).
     */
    private static final int WINDOW = SharedChunkFormat.WINDOW;
    // The upload budget scales with the advertised server limit; the caps
    // below keep it bounded.
    private static final int MAX_QUEUE = 20_000;
    /**
     * The byte budget is checked before each blob is added, so one step can exceed 24000 bytes by
     * one blob.
     */
    private static final int UPLOAD_MAX_BLOBS = 12;   // client hard ceiling
    private static final int UPLOAD_MAX_BYTES = 24_000;
    /**
     * At 20 client ticks per second this gives four work steps per second.
     */
    private static final int TICK_INTERVAL = 5;
    private static final double UPLOAD_RATE_SHARE = 0.7;
    private static final int DEFAULT_UPLOAD_RATE = 30;
    /**
     * Uploaded windows, and windows the server still reports as missing, are re-requested after 20
     * seconds, at most four times per window.
     */
    private static final long VERIFY_DELAY_MS = 20_000;
    private static final int MAX_VERIFY_ATTEMPTS = 4;
    /**
     * A want for a chunk uploaded in the last 20 seconds is treated as the server not yet having
     * applied our upload, and is skipped.
     */
    private static final long UPLOAD_ECHO_IGNORE_MS = 20_000;

    /**
     * Also the threshold for requestAround: a new window is built only after moving at least 24
     * chunks on either axis.
     */
    private static final int REQUEST_MOVE_CHUNKS = 24;
    private static final long REQUEST_SPACING_MS = 2500;
    /**
     * Also the period after which the player window is re-enqueued even without movement.
     */
    private static final long WINDOW_REFRESH_MS = 60_000;
    private static final int MAX_QUEUED_WINDOWS = 16;
    private static final int MAX_VISIBLE_WINDOWS = 12;
    private static final long INVALIDATE_INTERVAL_MS = 1_000;
    private static final long ACTIVITY_SHOWN_MS = 6_000;

    /**
     * Compared by value, so a rebuilt Window matches entries in the maps and the queue. Player and
     * requestAround windows are centred on a chunk; visible and verify windows are aligned to
     * multiples of 64.
     */
    private record Window(ResourceLocation dimension, int minX, int minZ) {}

    /**
     * Locally recorded chunks waiting for upload, in arrival order; re-adding a key already
     * present keeps its old position.
     */
    private static final LinkedHashSet<ChunkKey> UPLOAD_QUEUE = new LinkedHashSet<>();

    /**
     * Chunks the server asked us to upload; drained before UPLOAD_QUEUE in each step.
     */
    private static final LinkedHashSet<ChunkKey> WANTED = new LinkedHashSet<>();

    /**
     * Pending sync requests; urgent windows go to the front, the rest to the back.
     */
    private static final ArrayDeque<Window> WINDOW_QUEUE = new ArrayDeque<>();
    /**
     * Time each window was last sent, used to skip non-urgent repeats within WINDOW_REFRESH_MS.
     */
    private static final Map<Window, Long> WINDOW_REQUESTED_AT = new HashMap<>();
    private static final Map<Window, Long> VERIFY_AT = new HashMap<>();
    private static final Map<Window, Integer> VERIFY_ATTEMPTS = new HashMap<>();
    /**
     * Time each chunk was last uploaded, read by receiveWant to skip echoes.
     */
    private static final Map<ChunkKey, Long> UPLOADED_AT = new HashMap<>();

    private static int tickCounter = 0;
    private static long lastRequestMillis = 0;
    private static ResourceLocation lastPlayerDimension = null;
    private static int lastPlayerChunkX = 0;
    private static int lastPlayerChunkZ = 0;
    private static long lastPlayerRequestMillis = 0;
    /**
     * Integer.MIN_VALUE means requestAround has not yet recorded a centre.
     */
    private static int lastAroundX = Integer.MIN_VALUE;
    private static int lastAroundZ = Integer.MIN_VALUE;
    /**
     * Set by receiveChunks and cleared by onClientTick when the texture refresh is flushed.
     */
    private static boolean pendingTextureRefresh = false;
    private static long lastTextureRefreshMillis = 0;
    private static long lastActivityMillis = 0;
    private static int uploadedChunks = 0;
    private static int mergedChunks = 0;
    private static int requestedUploads = 0;

    private static int logCounter = 0;
    private static int lastLoggedUploaded = 0;
    private static int lastLoggedMerged = 0;

    private SharedExplorationClient() {}

    /**
     * This gate alone controls queueing and receiving chunks; active() additionally requires a
     * world, a player and a feature state of at least ENABLED for the current dimension.
     */
    private static boolean enabledByUserAndServer() {
        return ServerCapabilities.sharedExploration() && SolarisConfig.SHARE_EXPLORATION.get();
    }

    private static boolean active() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || !enabledByUserAndServer()) return false;
        return SolarisAPI.getFeatureState("shared_exploration",
                mc.f_91073_.m_46472_().m_135782_()).atLeast(SolarisFeatureState.ENABLED);
    }

    /**
     * Returns null once six seconds pass with no upload or merge, letting callers hide the text.
     * The counters are never reset, including on logout.
     */
    public static String activityText() {
        if (System.currentTimeMillis() - lastActivityMillis > ACTIVITY_SHOWN_MS) return null;
        return "Guild map: sent " + uploadedChunks + ", received " + mergedChunks;
    }

    /**
     * No dimension check here; addBlob later drops keys from another dimension. Once 20000 keys
     * are queued, new ones are ignored until uploads drain the set.
     */
    public static void onLocalChunk(ChunkKey key) {
        if (!enabledByUserAndServer()) return;

        synchronized (UPLOAD_QUEUE) {
            // If the cap is reached, ignore extra events; the queue must remain bounded.
            if (UPLOAD_QUEUE.size() < MAX_QUEUE) UPLOAD_QUEUE.add(key);
        }
    }

    /**
     * Clears queues and throttles so the next session starts fresh. A null lastPlayerDimension
     * forces an urgent player window on the first active step. The counters and the tick counters
     * survive.
     */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        synchronized (UPLOAD_QUEUE) { UPLOAD_QUEUE.clear(); }
        synchronized (WANTED) { WANTED.clear(); }
        WINDOW_QUEUE.clear();
        WINDOW_REQUESTED_AT.clear();
        VERIFY_AT.clear();
        VERIFY_ATTEMPTS.clear();
        UPLOADED_AT.clear();
        lastPlayerDimension = null;
        lastAroundX = Integer.MIN_VALUE;
        lastAroundZ = Integer.MIN_VALUE;
        lastRequestMillis = 0;
        pendingTextureRefresh = false;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Restricts the handler to one pass per tick.
        if (event.phase != TickEvent.Phase.END) return;

        long now = System.currentTimeMillis();

        // Coalescing applies one bulk texture refresh after a merge burst,
        // instead of one per chunk.
        if (pendingTextureRefresh && now - lastTextureRefreshMillis >= INVALIDATE_INTERVAL_MS) {
            pendingTextureRefresh = false;
            lastTextureRefreshMillis = now;
            SolarisTexture.markChunkDataChanged();
        }

        // The texture flush above runs every tick; only the work below waits for every fifth tick.
        if (++tickCounter < TICK_INTERVAL) return;
        tickCounter = 0;

        // Logged at most every 120 steps (about 30 seconds), and only when the
        // counters have changed.
        if (++logCounter >= 120 && (uploadedChunks != lastLoggedUploaded || mergedChunks != lastLoggedMerged)) {
            logCounter = 0;
            lastLoggedUploaded = uploadedChunks;
            lastLoggedMerged = mergedChunks;
            PhoenixSolaris.LOGGER.info("[Solaris] Shared exploration: uploaded {} chunk(s), merged {} from the guild, {} requested by the server",
                    uploadedChunks, mergedChunks, requestedUploads);
        }

        // Placed after logging so counters are still logged while sharing is inactive.
        if (!active()) return;

        Minecraft mc = Minecraft.m_91087_();
        ResourceLocation dimension = mc.f_91073_.m_46472_().m_135782_();

        uploadStep(dimension);

        ChunkPos here = mc.f_91074_.m_146902_();
        // True on the first step and after a dimension change. Example: last request at chunk
        // (0,0); being at (23,-23) is not a move, but (24,0) is.
        boolean moved = lastPlayerDimension == null
                || !lastPlayerDimension.equals(dimension)
                || Math.abs(here.f_45578_ - lastPlayerChunkX) >= REQUEST_MOVE_CHUNKS
                || Math.abs(here.f_45579_ - lastPlayerChunkZ) >= REQUEST_MOVE_CHUNKS;
        if (moved || now - lastPlayerRequestMillis >= WINDOW_REFRESH_MS) {
            lastPlayerDimension = dimension;
            lastPlayerChunkX = here.f_45578_;
            lastPlayerChunkZ = here.f_45579_;
            lastPlayerRequestMillis = now;
            // Centred, not aligned: a player at chunk (100,-5) gives minX 68 and minZ -37,
            // covering chunks 68..131 and -37..26. Urgent, so it skips the recent-request check
            // and goes to the front.
            enqueueWindow(new Window(dimension, here.f_45578_ - WINDOW / 2, here.f_45579_ - WINDOW / 2), true, false, now);
        }

        // Runs before pumpRequests so windows that fall due here can be sent in this same step.
        verifyStep(dimension, now);
        pumpRequests(dimension, now);
    }

    /** Called by the screen with a coarse rectangle of currently visible tiles. */
    public static void requestVisible(int minChunkX, int minChunkZ, int maxChunkX, int maxChunkZ) {
        if (!active()) return;
        ResourceLocation dimension =
                Minecraft.m_91087_().f_91073_.m_46472_().m_135782_();
        // floorDiv aligns down even for negatives: minChunkX -10 gives floorDiv -1, so the first
        // window starts at -64.
        int firstWindowX = Math.floorDiv(minChunkX, WINDOW) * WINDOW;
        int firstWindowZ = Math.floorDiv(minChunkZ, WINDOW) * WINDOW;
        double cx = (minChunkX + maxChunkX) / 2.0;
        double cz = (minChunkZ + maxChunkZ) / 2.0;
        // A very wide viewport must not collect thousands of candidate windows.
        List<Window> windows = new ArrayList<>();
        // Windows are collected row by row from the top-left before the 64 cap, and only then
        // sorted, so with a very wide viewport the 12 kept are the nearest of those collected.
        for (int wz = firstWindowZ; wz <= maxChunkZ && windows.size() < 64; wz += WINDOW) {
            for (int wx = firstWindowX; wx <= maxChunkX && windows.size() < 64; wx += WINDOW) {
                windows.add(new Window(dimension, wx, wz));
            }
        }
        // Nearest to the viewport centre first.
        windows.sort((a, b) -> Double.compare(distanceSq(a, cx, cz), distanceSq(b, cx, cz)));
        long now = System.currentTimeMillis();
        for (int i = 0; i < Math.min(windows.size(), MAX_VISIBLE_WINDOWS); i++) {
            enqueueWindow(windows.get(i), false, false, now);
        }
    }

    /** Called while following the player on the full map. */
    public static void requestAround(int chunkX, int chunkZ) {
        // Skips the request while the centre stays within 24 chunks on both axes of the last one.
        if (!active()) return;
        if (lastAroundX != Integer.MIN_VALUE
                && Math.abs(chunkX - lastAroundX) < REQUEST_MOVE_CHUNKS
                && Math.abs(chunkZ - lastAroundZ) < REQUEST_MOVE_CHUNKS) return;
        lastAroundX = chunkX;
        lastAroundZ = chunkZ;
        ResourceLocation dimension =
                Minecraft.m_91087_().f_91073_.m_46472_().m_135782_();
        enqueueWindow(new Window(dimension, chunkX - WINDOW / 2, chunkZ - WINDOW / 2),
                false, false, System.currentTimeMillis());
    }

    private static double distanceSq(Window w, double cx, double cz) {
        double dx = (w.minX() + WINDOW / 2.0) - cx;
        double dz = (w.minZ() + WINDOW / 2.0) - cz;
        return dx * dx + dz * dz;
    }

    /**
     * Returns true when the window is in the queue afterwards, whether just added or already
     * there, and false when it was skipped as recently sent or because the queue is full.
     * ignoreRecent lets verification bypass the refresh check. When the queue is full, an urgent
     * window evicts the newest tail entry; a window already queued keeps its place even if urgent.
     */
    private static boolean enqueueWindow(Window window, boolean urgent, boolean ignoreRecent, long now) {
        if (!urgent && !ignoreRecent) {
            Long requestedAt = WINDOW_REQUESTED_AT.get(window);
            if (requestedAt != null && now - requestedAt < WINDOW_REFRESH_MS) return false;
        }
        if (WINDOW_QUEUE.contains(window)) return true;
        if (WINDOW_QUEUE.size() >= MAX_QUEUED_WINDOWS) {
            if (!urgent) return false;
            WINDOW_QUEUE.pollLast();
        }
        if (urgent) WINDOW_QUEUE.addFirst(window); else WINDOW_QUEUE.addLast(window);
        return true;
    }

    /**
     * Example: chunk (-1, 130) maps to the window at (-64, 128).
     */
    private static Window alignedWindow(ResourceLocation dimension, int chunkX, int chunkZ) {
        return new Window(dimension, Math.floorDiv(chunkX, WINDOW) * WINDOW, Math.floorDiv(chunkZ, WINDOW) * WINDOW);
    }

    /**
     * Entries not yet due stay in the map. Entries for another dimension are dropped. A due entry
     * is removed only if enqueueWindow accepted it, so a full queue leaves it to retry on the next
     * step.
     */
    private static void verifyStep(ResourceLocation dimension, long now) {
        if (VERIFY_AT.isEmpty()) return;
        Iterator<Map.Entry<Window, Long>> iterator = VERIFY_AT.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Window, Long> entry = iterator.next();
            if (entry.getValue() > now) continue;
            if (!entry.getKey().dimension().equals(dimension)) {
                iterator.remove();
                continue;
            }
            if (enqueueWindow(entry.getKey(), false, true, now)) iterator.remove();
        }
    }

    /**
     * Sends at most one window per call, spaced 2.5 seconds apart. A head window for another
     * dimension is discarded without sending and without touching lastRequestMillis, so the next
     * one can go on the next step.
     */
    private static void pumpRequests(ResourceLocation currentDimension, long now) {
        if (WINDOW_QUEUE.isEmpty() || now - lastRequestMillis < REQUEST_SPACING_MS) return;
        Window window = WINDOW_QUEUE.peekFirst();
        if (!window.dimension().equals(currentDimension)) {
            WINDOW_QUEUE.pollFirst();
            return;
        }
        if (!sendWindow(window)) return; // store not loaded; retry later
        WINDOW_QUEUE.pollFirst();
        lastRequestMillis = now;
        // Clearing everything keeps the map bounded; the only effect is that some windows may be
        // requested again sooner.
        if (WINDOW_REQUESTED_AT.size() > 2_000) WINDOW_REQUESTED_AT.clear();
        WINDOW_REQUESTED_AT.put(window, now);
    }

    /**
     * Returns false without sending while the store for the dimension is absent or not loaded,
     * leaving the window at the head of the queue. Bit 63 uses the sign bit of the long, which is
     * fine for a mask.
     */
    private static boolean sendWindow(Window window) {
        String dim = window.dimension().toString();
        ConcurrentHashMap<ChunkKey, PersistentChunkStore.Entry> store =
                PersistentChunkStore.chunksFor(dim);
        if (store == null || !PersistentChunkStore.isLoaded(dim)) return false;

        long[] have = new long[WINDOW];
        for (int z = 0; z < WINDOW; z++) {
            for (int x = 0; x < WINDOW; x++) {
                if (store.containsKey(new ChunkKey(window.dimension(), window.minX() + x, window.minZ() + z)))
                    have[z] |= (1L << x);
            }
        }
        SolarisNetwork.CHANNEL.sendToServer(new C2SSharedSyncRequestPacket(
                dim, window.minX(), window.minZ(), have));
        return true;
    }

    /**
     * Each key is removed before it is encoded, so keys from another dimension or with no stored
     * entry are dropped, not retried. WANTED is locked first and UPLOAD_QUEUE second, inside it.
     */
    private static void uploadStep(ResourceLocation dimension) {
        List<SharedChunkBlob> blobs = new ArrayList<>();
        int bytes = 0;

        int maxBlobs = uploadBlobsPerStep();

        // Chunks the server asked for go first.
        synchronized (WANTED) {
            Iterator<ChunkKey> it = WANTED.iterator();
            while (it.hasNext() && blobs.size() < maxBlobs && bytes < UPLOAD_MAX_BYTES) {
                ChunkKey key = it.next();
                it.remove();
                // A requested chunk is also removed from the local queue, so it is not sent twice.
                synchronized (UPLOAD_QUEUE) { UPLOAD_QUEUE.remove(key); }
                bytes += addBlob(blobs, key, dimension);
            }
        }
        synchronized (UPLOAD_QUEUE) {
            Iterator<ChunkKey> it = UPLOAD_QUEUE.iterator();
            while (it.hasNext() && blobs.size() < maxBlobs && bytes < UPLOAD_MAX_BYTES) {
                ChunkKey key = it.next();
                it.remove();
                bytes += addBlob(blobs, key, dimension);
            }
        }
        if (!blobs.isEmpty()) {
            long now = System.currentTimeMillis();
            uploadedChunks += blobs.size();
            lastActivityMillis = now;
            // Whole-map clears bound memory; losing entries only weakens echo filtering and skips
            // some checks.
            if (UPLOADED_AT.size() > 20_000) UPLOADED_AT.clear();
            if (VERIFY_AT.size() > 500) VERIFY_AT.clear(); // bounded; dropping pending checks only skips some verifications
            for (SharedChunkBlob blob : blobs) {
                UPLOADED_AT.put(new ChunkKey(dimension, blob.x(), blob.z()), now);
                // Our own upload is not evidence that the server accepted it.
                // Schedule verification by repeating the ordinary sync request for
                // the whole affected window instead of adding a separate ACK path.
                VERIFY_AT.put(alignedWindow(dimension, blob.x(), blob.z()), now + VERIFY_DELAY_MS);
            }
            // All blobs selected in this step go in a single packet.
            SolarisNetwork.CHANNEL.sendToServer(new C2SSharedChunksPacket(dimension.toString(), blobs));
        }
    }

    /**
     * Converts the server-advertised chunk upload rate into a per-step blob count.
     * Uses 70% of the rate, rounds down, caps at UPLOAD_MAX_BLOBS and keeps the
     * minimum at one blob so an edge rate such as 1/sec still makes progress.
     */
    private static int uploadBlobsPerStep() {
        int perSecond = ServerCapabilities.uploadChunksPerSecond();
        if (perSecond <= 0) perSecond = DEFAULT_UPLOAD_RATE;
        // With the default rate of 30: floor(30 × 0.7 × 5 / 20) =
        // floor(5.25) = 5 blobs per step, 20 per second. The cap of 12 takes effect from 69 per
        // second.
        int blobsPerStep = (int) Math.floor(perSecond * UPLOAD_RATE_SHARE * TICK_INTERVAL / 20.0);
        // Clamping examples: a rate of 1 gives floor(0.175) = 0, raised to 1; a rate of 100 gives
        // floor(17.5) = 17, capped at 12.
        return Math.max(1, Math.min(UPLOAD_MAX_BLOBS, blobsPerStep));
    }

    /**
     * Returns the encoded size to charge against the byte budget, or 0 when the key is skipped.
     */
    private static int addBlob(List<SharedChunkBlob> blobs, ChunkKey key,
                               ResourceLocation dimension) {
        if (!key.dimension().equals(dimension)) return 0;
        PersistentChunkStore.Entry entry = PersistentChunkStore.get(key);
        if (entry == null) return 0;
        byte[] data = SharedChunkCodec.encode(entry);
        blobs.add(new SharedChunkBlob(key.x(), key.z(), data));
        return data.length;
    }

    // ---- Incoming ----

    public static void receiveChunks(String dimensionName, List<SharedChunkBlob> blobs) {
        // Needs only the user and server gate, not active(), so chunks for any named dimension are
        // still stored.
        if (!enabledByUserAndServer()) return;
        ResourceLocation dimension =
                ResourceLocation.m_135820_(dimensionName);
        // A null result from the name parse ends the call, ignoring the whole packet.
        if (dimension == null) return;

        boolean merged = false;
        for (SharedChunkBlob blob : blobs) {
            PersistentChunkStore.Entry entry = SharedChunkCodec.decode(blob.data());
            // A blob that fails decoding is skipped without affecting the rest of the packet.
            if (entry == null) continue;
            ChunkKey key = new ChunkKey(dimension, blob.x(), blob.z());
            // Only stored when the chunk is not already known locally.
            if (PersistentChunkStore.putSharedIfAbsent(key, entry)) {
                // Each tile is marked dirty at once; only the GPU texture rebuild is deferred.
                MapTileCache.markDirty(key);
                mergedChunks++;
                merged = true;
            }
        }
        if (merged) {
            // Do not rebuild the GPU texture for every packet in a merge burst.
            // Coalesce refreshes to INVALIDATE_INTERVAL_MS and flush from onClientTick.
            pendingTextureRefresh = true;
            lastActivityMillis = System.currentTimeMillis();
        }
    }

    public static void receiveWant(String dimensionName, int minX, int minZ, long[] want) {
        // A mask without exactly 64 rows is ignored.
        if (!active() || want.length != WINDOW) return;
        ResourceLocation dimension =
                ResourceLocation.m_135820_(dimensionName);
        if (dimension == null) return;
        long now = System.currentTimeMillis();
        boolean any = false;
        for (int z = 0; z < WINDOW; z++) {
            for (int x = 0; x < WINDOW; x++) {
                // Tests bit x of row z, the same layout sendWindow uses for the have mask.
                if (((want[z] >>> x) & 1L) == 0L) continue;
                // Set before the echo check, so a window counts as still missing even if every
                // wanted chunk was skipped as an echo.
                any = true;
                ChunkKey key = new ChunkKey(dimension, minX + x, minZ + z);
                Long uploadedAt = UPLOADED_AT.get(key);
                // Recently uploaded by us: skip the echo.
                if (uploadedAt != null && now - uploadedAt < UPLOAD_ECHO_IGNORE_MS) continue;
                synchronized (WANTED) {
                    // WANTED is capped like the upload queue; requestedUploads counts only newly
                    // added keys.
                    if (WANTED.size() < MAX_QUEUE && WANTED.add(key)) {
                        requestedUploads++;
                    }
                }
            }
        }
        if (any) {
            Window window = new Window(dimension, minX, minZ);
            // Attempts are counted per window. The fifth non-empty reply stops rescheduling, and
            // an empty reply resets the count.
            int attempts = VERIFY_ATTEMPTS.merge(window, 1, Integer::sum);
            if (attempts <= MAX_VERIFY_ATTEMPTS) {
                // Still missing: check the window again later, up to MAX_VERIFY_ATTEMPTS times.
                VERIFY_AT.put(window, now + VERIFY_DELAY_MS);
            }
        } else {
            VERIFY_ATTEMPTS.remove(new Window(dimension, minX, minZ));
        }
    }
}
