package net.talmetro.solaris.client.color;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.talmetro.solaris.PhoenixSolaris;
import net.talmetro.solaris.common.SharedChunkCodec;
import net.talmetro.solaris.util.FileReplace;

/**
 * The explored map: every sampled or shared chunk, per world and dimension. A dimension's file
 * ({@code <game>/solaris/<world>/map/<dimension>.dat}) is read the first time the dimension is used and
 * every loaded dimension is written at logout.
 */
@Mod.EventBusSubscriber(modid = "solaris", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PersistentChunkStore {

    private static final int MAGIC = 0x53434D50;
    private static final int VERSION = 1;

    /** One chunk's map data; every array holds 256 columns, index {@code z * 16 + x}. */
    public static final class Entry {
        /** ARGB map colour of the top block. */
        public final int[] pixels;
        /** Y of the top block. */
        public final int[] heights;
        public final boolean[] water;
        /** The biome's water colour. */
        public final int[] waterTint;
        /** Water blocks above the floor. */
        public final int[] waterDepth;
        /** Whether the biome is an ocean. */
        public final boolean[] waterOcean;
        /** Whether the top block is leaves. */
        public final boolean[] foliage;
        /** When the chunk was sampled or received. */
        public final long timestamp;

        public Entry(int[] pixels, int[] heights, boolean[] water, int[] waterTint, int[] waterDepth,
                boolean[] waterOcean, boolean[] foliage, long timestamp) {
            this.pixels = pixels;
            this.heights = heights;
            this.water = water;
            this.waterTint = waterTint;
            this.waterDepth = waterDepth;
            this.waterOcean = waterOcean;
            this.foliage = foliage;
            this.timestamp = timestamp;
        }
    }

    private static final Map<String, ConcurrentHashMap<ChunkKey, Entry>> STORES = new ConcurrentHashMap<>();
    /** The world folder the stores belong to. */
    private static Path loadedFolder = null;

    private PersistentChunkStore() {}

    /** The Solaris folder of the current world or server under the game folder. */
    public static Path worldFolder() {
        Minecraft mc = Minecraft.m_91087_();
        String name = "unknown";
        if (mc.m_91089_() != null) {
            name = "mp_" + mc.m_91089_().f_105363_;
        } else if (mc.m_91092_() != null) {
            name = "sp_" + mc.m_91092_().m_129843_(LevelResource.f_78182_).toAbsolutePath().normalize().getFileName();
        }
        return mc.f_91069_.toPath().resolve("solaris").resolve(name.replaceAll("[^a-zA-Z0-9._-]", "_"));
    }

    /**
     * A dimension's chunks, read from disk on first use. The world folder is resolved once per
     * session (the map looks chunks up every frame); logout drops the stores and the folder.
     */
    public static synchronized ConcurrentHashMap<ChunkKey, Entry> chunksFor(String dimension) {
        if (loadedFolder == null) loadedFolder = worldFolder();
        Path folder = loadedFolder;
        return STORES.computeIfAbsent(dimension, d -> load(file(folder, d)));
    }

    public static boolean isLoaded(String dimension) {
        return loadedFolder != null && STORES.containsKey(dimension);
    }

    public static Entry get(ChunkKey key) {
        return chunksFor(key.dimension().toString()).get(key);
    }

    /** Stores a chunk sampled on this client, replacing what was known. */
    public static void put(ChunkKey key, Entry entry) {
        chunksFor(key.dimension().toString()).put(key, entry);
    }

    /** Stores a chunk someone else explored, unless this client already knows it. */
    public static boolean putSharedIfAbsent(ChunkKey key, Entry entry) {
        return chunksFor(key.dimension().toString()).putIfAbsent(key, entry) == null;
    }

    private static Path file(Path folder, String dimension) {
        return folder.resolve("map").resolve(dimension.replaceAll("[^a-zA-Z0-9._-]", "_") + ".dat");
    }

    private static ConcurrentHashMap<ChunkKey, Entry> load(Path file) {
        ConcurrentHashMap<ChunkKey, Entry> chunks = new ConcurrentHashMap<>();
        if (!Files.isRegularFile(file)) return chunks;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            if (in.readInt() != MAGIC || in.readInt() != VERSION) {
                PhoenixSolaris.LOGGER.warn("[Solaris] Ignoring map file {} (unknown format)", file);
                return chunks;
            }
            ResourceLocation dimension = new ResourceLocation(in.readUTF());
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                int x = in.readInt();
                int z = in.readInt();
                long stamp = in.readLong();
                byte[] blob = new byte[in.readInt()];
                in.readFully(blob);
                Entry e = SharedChunkCodec.decode(blob);
                if (e == null) continue;
                chunks.put(new ChunkKey(dimension, x, z), new Entry(e.pixels, e.heights, e.water, e.waterTint,
                        e.waterDepth, e.waterOcean, e.foliage, stamp));
            }
        } catch (IOException | RuntimeException e) {
            PhoenixSolaris.LOGGER.warn("[Solaris] Failed to fully load map file {}", file, e);
        }
        return chunks;
    }

    /** Writes every loaded dimension of the current world. */
    public static synchronized void saveAll() {
        if (loadedFolder == null) return;
        for (Map.Entry<String, ConcurrentHashMap<ChunkKey, Entry>> store : STORES.entrySet()) {
            Path file = file(loadedFolder, store.getKey());
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            try {
                Files.createDirectories(file.getParent());
                try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(temp)))) {
                    out.writeInt(MAGIC);
                    out.writeInt(VERSION);
                    out.writeUTF(store.getKey());
                    Map<ChunkKey, Entry> snapshot = Map.copyOf(store.getValue());
                    out.writeInt(snapshot.size());
                    for (Map.Entry<ChunkKey, Entry> e : snapshot.entrySet()) {
                        byte[] blob = SharedChunkCodec.encode(e.getValue());
                        out.writeInt(e.getKey().x());
                        out.writeInt(e.getKey().z());
                        out.writeLong(e.getValue().timestamp);
                        out.writeInt(blob.length);
                        out.write(blob);
                    }
                }
                FileReplace.replace(temp, file);
            } catch (IOException e) {
                PhoenixSolaris.LOGGER.warn("[Solaris] Failed to save map file {}", file, e);
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        saveAll();
        STORES.clear();
        loadedFolder = null;
    }
}
