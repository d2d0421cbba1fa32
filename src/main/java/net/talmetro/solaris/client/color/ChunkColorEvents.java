/*
 * Reads each newly loaded chunk once, column by column, into parallel 256-entry arrays of colour,
 * top height, water flag, water tint, water depth, ocean flag and leaves. The result is stored in
 * the persistent chunk store and two water caches, then its map tile is marked dirty and the chunk
 * is offered to the shared exploration client. resample is public, so a chunk can also be sampled
 * again on demand with a key the caller supplies.
 */
package net.talmetro.solaris.client.color;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.talmetro.solaris.client.render.MapTileCache;
import net.talmetro.solaris.common.SharedExplorationClient;

/**
 * Samples every chunk the client loads into the map: per column the top block's map colour and
 * height, water with its biome tint and depth, ocean biomes and leaves.
 */
@Mod.EventBusSubscriber(modid = "solaris", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ChunkColorEvents {

    private ChunkColorEvents() {}

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Events whose level is not a Level, or for which m_5776_ is false, are ignored.
        if (!(event.getLevel() instanceof Level level) || !level.m_5776_()) return;
        ChunkPos pos = event.getChunk().m_7697_();
        resample(level, ChunkKey.of(level, pos), pos);
    }

    /** Samples a chunk again, stores it, marks its tile dirty and offers it to the guild map. */
    public static void resample(Level level, ChunkKey key, ChunkPos pos) {
        int[] pixels = new int[256];
        int[] heights = new int[256];
        boolean[] water = new boolean[256];
        int[] waterTint = new int[256];
        int[] waterDepth = new int[256];
        boolean[] waterOcean = new boolean[256];
        boolean[] foliage = new boolean[256];
        int bottom = level.m_141937_();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos(0, 0, 0);
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                // Row-major index: column x=3, z=2 lands at 2*16+3 = 35, the layout every Entry
                // array uses.
                int i = z * 16 + x;
                int wx = pos.m_45604_() + x, wz = pos.m_45605_() + z;
                // The surface heightmap value lies one above the highest block, so one is
                // subtracted to land on that block.
                int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, wx, wz) - 1;
                heights[i] = top;
                // An empty column stays transparent.
                if (top < bottom) continue;
                BlockState state = level.m_8055_(at.m_122178_(wx, top, wz));
                // Alpha is forced opaque so that only skipped, empty columns keep the value 0 in
                // pixels.
                pixels[i] = 0xFF000000 | state.m_284242_(level, at).f_283871_;
                foliage[i] = state.m_204336_(BlockTags.f_13035_);
                // Read while at still points at the top block; the depth loop below moves at
                // downward.
                Holder<Biome> biome = level.m_204166_(at);
                waterTint[i] = biome.m_203334_().m_47560_();
                waterOcean[i] = biome.m_203656_(BiomeTags.f_207603_);
                // Tint and ocean flag are recorded for every non-empty column, but water and depth
                // only where the top block's fluid is water.
                if (state.m_60819_().m_205070_(FluidTags.f_13131_)) {
                    water[i] = true;
                    int y = top;
                    while (y > bottom && level.m_8055_(at.m_122178_(wx, y, wz)).m_60819_().m_205070_(FluidTags.f_13131_)) y--;
                    waterDepth[i] = top - y;
                }
            }
        }
        // Stamped with the current time; put replaces whatever was known for this chunk.
        PersistentChunkStore.put(key, new PersistentChunkStore.Entry(pixels, heights, water, waterTint, waterDepth,
                waterOcean, foliage, System.currentTimeMillis()));
        ChunkWaterDepthCache.put(key, waterDepth);
        ChunkWaterOceanCache.put(key, waterOcean);
        MapTileCache.markDirty(key);
        // Offered to the shared map only after the chunk is stored and its tile marked dirty.
        SharedExplorationClient.onLocalChunk(key);
    }
}
