// Stand-in (host stub) for Minecraft's Level: a dimension's blocks, heights, biomes and chunks.
// Server and client levels of one dimension share the same chunk map (the client mirrors the server).
package net.minecraft.world.level;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class Level implements LevelAccessor {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    /** NETHER */
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    /** END */
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));

    public static final Holder<Biome> PLAINS = Biome.holder(0x3F76E4, false);

    protected final ResourceKey<Level> dimension;
    protected final DimensionType type;
    protected final Map<Long, LevelChunk> chunks;

    protected Level(ResourceKey<Level> dimension, DimensionType type, Map<Long, LevelChunk> chunks) {
        this.dimension = dimension;
        this.type = type;
        this.chunks = chunks;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** Mojang name, for the NeoForge-era handler. */
    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /** dimensionType */
    public DimensionType m_6042_() {
        return type;
    }

    /** getMinBuildHeight */
    public int m_141937_() {
        return type.minY();
    }

    /** getMaxBuildHeight */
    public int m_151558_() {
        return type.minY() + type.height();
    }

    protected LevelChunk chunk(int chunkX, int chunkZ) {
        return chunks.get(ChunkPos.m_45589_(chunkX, chunkZ));
    }

    /** hasChunk */
    public boolean m_7232_(int chunkX, int chunkZ) {
        return chunk(chunkX, chunkZ) != null;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        LevelChunk c = chunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        if (c == null || pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_()) return Blocks.f_50016_.m_49966_();
        return c.get(pos.m_123341_() & 15, pos.m_123342_(), pos.m_123343_() & 15);
    }

    /** getHeight: one above the top non-air block of the column. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        LevelChunk c = chunk(x >> 4, z >> 4);
        return c == null ? m_141937_() : c.surface(x & 15, z & 15);
    }

    /** getBiome */
    public Holder<Biome> m_204166_(BlockPos pos) {
        LevelChunk c = chunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return c == null ? PLAINS : c.biome();
    }

    /** Host setup: places a block, creating its chunk. */
    public void setBlock(BlockPos pos, BlockState state) {
        if (pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_()) throw new IllegalArgumentException("Outside the world: " + pos);
        chunks.computeIfAbsent(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4),
                        k -> new LevelChunk(new ChunkPos(pos), m_141937_(), PLAINS))
                .set(pos.m_123341_() & 15, pos.m_123342_(), pos.m_123343_() & 15, state);
    }

    /** Host setup: fills a chunk's columns with {@code state} from the bottom up to and including {@code topY}. */
    public void fillChunk(int chunkX, int chunkZ, int topY, BlockState state) {
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = topY - 3; y <= topY; y++) setBlock(new BlockPos(chunkX * 16 + x, y, chunkZ * 16 + z), state);
            }
        }
    }

    /** Host setup: the biome of a chunk. */
    public void setBiome(int chunkX, int chunkZ, Holder<Biome> biome) {
        chunks.computeIfAbsent(ChunkPos.m_45589_(chunkX, chunkZ), k -> new LevelChunk(new ChunkPos(chunkX, chunkZ), m_141937_(), biome))
                .setBiome(biome);
    }

    public Map<Long, LevelChunk> chunks() {
        return chunks;
    }
}
