// Stand-in (host stub) for Minecraft's LevelChunk: a 16x16 column of blocks (sparse, air elsewhere), its
// biome and its WORLD_SURFACE heights.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk implements ChunkAccess {
    private final ChunkPos pos;
    private final int minY;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final int[] surface = new int[256];
    /**
     * One biome covers the whole chunk, unlike Minecraft's 4x4x4 biome cells, so every position in
     * a chunk reads the same biome.
     */
    private Holder<Biome> biome;

    public LevelChunk(ChunkPos pos, int minY, Holder<Biome> biome) {
        this.pos = pos;
        this.minY = minY;
        this.biome = biome;
        Arrays.fill(surface, minY);
    }

    @Override
    public ChunkPos m_7697_() {
        return pos;
    }

    private static long key(int lx, int y, int lz) {
        return ((long) y << 8) | (lx << 4) | lz;
    }

    public BlockState get(int lx, int y, int lz) {
        return blocks.getOrDefault(key(lx, y, lz), Blocks.f_50016_.m_49966_());
    }

    public void set(int lx, int y, int lz, BlockState state) {
        if (state.m_60795_()) blocks.remove(key(lx, y, lz));
        else blocks.put(key(lx, y, lz), state);
        int column = lx << 4 | lz;
        if (!state.m_60795_() && y + 1 > surface[column]) {
            surface[column] = y + 1;
        } else if (state.m_60795_() && y + 1 == surface[column]) {
            int top = y;
            while (top > minY && get(lx, top - 1, lz).m_60795_()) top--;
            surface[column] = top;
        }
    }

    /** One above the highest non-air block of a column, or the bottom of the world. */
    public int surface(int lx, int lz) {
        return surface[lx << 4 | lz];
    }

    public Holder<Biome> biome() {
        return biome;
    }

    public void setBiome(Holder<Biome> biome) {
        this.biome = biome;
    }
}
