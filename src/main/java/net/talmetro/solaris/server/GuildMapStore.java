package net.talmetro.solaris.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.storage.LevelResource;
import net.talmetro.solaris.PhoenixSolaris;
import net.talmetro.solaris.common.SharedChunkFormat;
import net.talmetro.solaris.util.FileReplace;

/**
 * Per-guild shared exploration store: for each (guild, dimension) a map of chunk data
 * keyed by packed chunk position. Files live under {@code <world>/solaris/guildmaps/<guild>/<dim>.dat}.
 * {@link #get} loads them in the background and {@link #saveDirty} writes changed stores either
 * on the calling thread or in the background.
 */
public final class GuildMapStore {

    /**
     * The header is written first in every file. load ignores any file whose magic or version
     * differs, so VERSION must change when the record layout changes.
     */
    private static final int MAGIC = 0x53474D50;
    private static final int VERSION = 1;

    /** A stored chunk: its data plus the time it was recorded at. */
    public record Stored(byte[] data, long stamp) {}

    /**
     * chunks may be read and filled from any thread. ready flips once, after the load finishes.
     * dirty is set by putIfAbsent and cleared by saveDirty. saves numbers the snapshots saveDirty takes,
     * written is the number of the newest one on disk.
     */
    public static final class DimStore {
        final UUID guild;
        final String dimension;
        public final ConcurrentHashMap<Long, Stored> chunks = new ConcurrentHashMap<>();
        volatile boolean ready = false;
        volatile boolean dirty = false;
        long saves = 0;
        long written = 0;

        DimStore(UUID guild, String dimension) {
            this.guild = guild;
            this.dimension = dimension;
        }
    }

    private static final Map<String, DimStore> STORES = new ConcurrentHashMap<>();

    private GuildMapStore() {}

    /**
     * Returns the loaded store, or {@code null} until the background load has finished (callers must
     * treat that as "try again later").
     */
    public static DimStore get(MinecraftServer server, UUID guild, String dimension) {
        // computeIfAbsent builds each id only once, so at most one background load is scheduled
        // per guild and dimension.
        String id = guild + "|" + dimension;
        DimStore store = STORES.computeIfAbsent(id, k -> {
            DimStore created = new DimStore(guild, dimension);
            Path file = fileFor(server, guild, dimension);
            // With no file there is nothing to load, so the store is ready at once and this same
            // call returns it.
            if (!Files.exists(file)) {
                created.ready = true;
                return created;
            }
            // get returns null until this task sets ready. A store with a failed load still
            // becomes ready, holding whatever entries were read.
            Util.m_183992_().execute(() -> {
                load(file, created);
                created.ready = true;
            });
            return created;
        });
        return store.ready ? store : null;
    }

    /** Stores a chunk if not already known and under the cap. Returns false if it was rejected. */
    public static boolean putIfAbsent(DimStore store, int x, int z, byte[] data, int cap) {
        // A full store rejects even unseen positions. A known position is rejected below and keeps
        // its original data and stamp.
        if (store.chunks.size() >= cap) {
            return false;
        }
        Stored previous = store.chunks.putIfAbsent(ChunkPos.m_45589_(x, z), new Stored(data, System.currentTimeMillis()));
        if (previous != null) {
            return false;
        }
        store.dirty = true;
        return true;
    }

    /**
     * Persists every dirty store to disk (snapshotted on the calling thread), either directly or
     * in the background.
     */
    public static void saveDirty(MinecraftServer server, boolean synchronous) {
        for (DimStore store : STORES.values()) {
            // Stores still loading are skipped, and their dirty flag stays set for a later save.
            if (!store.ready || !store.dirty) {
                continue;
            }
            // Cleared before the copy, so a put that lands during the copy marks the store dirty
            // again and is saved next round.
            store.dirty = false;
            // Snapshot so the writer thread works from a stable copy while puts continue.
            List<Map.Entry<Long, Stored>> snapshot = new ArrayList<>(store.chunks.entrySet());
            long save = ++store.saves;
            Path file = fileFor(server, store.guild, store.dimension);
            if (synchronous) {
                write(file, snapshot, store, save);
            } else {
                Util.m_183992_().execute(() -> write(file, snapshot, store, save));
            }
        }
    }

    /** Forgets all loaded stores. Loads in flight finish but their results are dropped. */
    public static void clear() {
        STORES.clear();
    }

    private static Path fileFor(MinecraftServer server, UUID guild, String dimension) {
        // Characters outside letters, digits, dot, underscore and hyphen become "_", e.g.
        // "minecraft:the_nether" gives "minecraft_the_nether.dat".
        String safeDimension = dimension.replaceAll("[^a-zA-Z0-9._-]", "_");
        return server.m_129843_(LevelResource.f_78182_)
                .resolve("solaris")
                .resolve("guildmaps")
                .resolve(guild.toString())
                .resolve(safeDimension + ".dat");
    }

    private static void load(Path file, DimStore store) {
        if (!Files.exists(file)) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            // Both header ints must match. Otherwise the store stays empty, and its next save
            // overwrites this file.
            if (in.readInt() != MAGIC || in.readInt() != VERSION) {
                PhoenixSolaris.LOGGER.warn("[Solaris] Ignoring guild map file {} (unknown format)", file);
                return;
            }
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                int x = in.readInt();
                int z = in.readInt();
                long stamp = in.readLong();
                int length = in.readInt();
                // Each record is capped at MAX_BLOB_BYTES. Records read before a bad one are already
                // in the store and are kept.
                if (length < 0 || length > SharedChunkFormat.MAX_BLOB_BYTES) {
                    throw new IOException("Corrupt chunk length " + length);
                }
                byte[] data = new byte[length];
                in.readFully(data);
                store.chunks.put(ChunkPos.m_45589_(x, z), new Stored(data, stamp));
            }
            PhoenixSolaris.LOGGER.info(
                    "[Solaris] Loaded {} shared chunk(s) for guild {} in {}",
                    store.chunks.size(),
                    store.guild,
                    store.dimension);
        } catch (IOException e) {
            PhoenixSolaris.LOGGER.warn("[Solaris] Failed to fully load guild map file {}", file, e);
        }
    }

    private static synchronized void write(Path file, List<Map.Entry<Long, Stored>> snapshot, DimStore store, long save) {
        // Writes "<name>.dat.tmp" and then replaces the target, so a failed write leaves the
        // previous file in place and deletes the temp file. Writes run one at a time, and a snapshot
        // older than the one already on disk is dropped.
        if (save < store.written) {
            return;
        }
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        try {
            Files.createDirectories(file.getParent());
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(temp)))) {
                out.writeInt(MAGIC);
                out.writeInt(VERSION);
                // Each record is x, z, stamp, length, then the bytes. The count is taken from the
                // same snapshot as the records.
                out.writeInt(snapshot.size());
                for (Map.Entry<Long, Stored> e : snapshot) {
                    out.writeInt(ChunkPos.m_45592_(e.getKey()));
                    out.writeInt(ChunkPos.m_45602_(e.getKey()));
                    out.writeLong(e.getValue().stamp());
                    out.writeInt(e.getValue().data().length);
                    out.write(e.getValue().data());
                }
            }
            FileReplace.replace(temp, file);
            store.written = save;
        } catch (IOException e) {
            PhoenixSolaris.LOGGER.warn("[Solaris] Failed to save guild map file {}", file, e);
            try {
                Files.deleteIfExists(temp);
            } catch (IOException ignored) {}
        }
    }
}
