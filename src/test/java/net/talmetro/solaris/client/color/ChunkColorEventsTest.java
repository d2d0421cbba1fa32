/*
 * Builds a world with a hand-made ocean chunk and a stone chunk far from spawn, logs in Dev, and
 * checks what PersistentChunkStore holds for each column: color, height, water, tint, depth, ocean
 * and foliage flags. It then forces resamples through ClientPacketHandlers.forceUpdateChunk, moves
 * the player to the far chunk, and logs out and back in to read the saved map file. Columns are
 * counted from the chunk's corner, so column 0 of chunk (1, 1) is block x 16, z 16.
 */
package net.talmetro.solaris.client.color;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.talmetro.solaris.SolarisHost;
import net.talmetro.solaris.network.ClientPacketHandlers;

import org.junit.jupiter.api.Test;

/** Chunks the client loads are sampled into the persistent map store, resampled on demand and kept. */
class ChunkColorEventsTest {

    private static final ResourceLocation OVERWORLD = new ResourceLocation("overworld");
    private static final int GRASS = 0xFF7FB238;
    private static final int STONE = 0xFF707070;

    @Test
    void loadedChunksAreSampledResampledAndKeptAcrossSessions() throws Exception {
        Path game = SolarisHost.load();
        Path world = Files.createTempDirectory(game, "world");
        IntegratedServer server = SolarisHost.server(world);
        ServerLevel level = server.m_129783_();
        // Chunk (1, 1): an ocean; column 0 is water 3 deep over sand, column 1 leaves on grass, column 2 grass.
        level.setBiome(1, 1, Biome.holder(0x1234AB, true));
        level.setBlock(new BlockPos(16, 61, 16), Blocks.f_49992_.m_49966_());
        for (int y = 62; y <= 64; y++) level.setBlock(new BlockPos(16, y, 16), Blocks.f_49990_.m_49966_());
        level.setBlock(new BlockPos(17, 65, 16), Blocks.f_50050_.m_49966_());
        // Chunk (20, 20) lies outside the chunks that login loads, and the resample below finds
        // nothing there.
        level.fillChunk(20, 20, 70, Blocks.f_50069_.m_49966_());

        ServerPlayer dev = SolarisHost.login(server, "Dev");

        PersistentChunkStore.Entry ocean = PersistentChunkStore.get(new ChunkKey(OVERWORLD, 1, 1));
        assertArrayEquals(new int[] {0xFF4040FF, 0xFF007C00, GRASS}, new int[] {ocean.pixels[0], ocean.pixels[1], ocean.pixels[2]});
        // Column 0 reports 64, the water surface rather than the sand at 61, and column 1 reports
        // 65, the leaves.
        assertArrayEquals(new int[] {64, 65, 64}, new int[] {ocean.heights[0], ocean.heights[1], ocean.heights[2]});
        assertTrue(ocean.water[0]);
        assertFalse(ocean.water[1]);
        assertEquals(0x1234AB, ocean.waterTint[0]);
        // The depth of 3 counts the water blocks at y 62, 63 and 64.
        assertEquals(3, ocean.waterDepth[0]);
        assertTrue(ocean.waterOcean[0]);
        assertTrue(ocean.foliage[1]);
        assertFalse(ocean.foliage[0]);
        // Chunk (0, 0) keeps its default biome and is not marked as ocean.
        assertFalse(PersistentChunkStore.get(new ChunkKey(OVERWORLD, 0, 0)).waterOcean[0]);

        // A block change is picked up only by a resample of the loaded chunk in the client's dimension.
        level.setBlock(new BlockPos(18, 65, 16), Blocks.f_50069_.m_49966_());
        ClientPacketHandlers.forceUpdateChunk("minecraft:the_nether", 1, 1);
        // A resample named for the nether leaves the overworld entry unchanged, so column 2 still
        // shows grass.
        assertEquals(GRASS, PersistentChunkStore.get(new ChunkKey(OVERWORLD, 1, 1)).pixels[2]);
        ClientPacketHandlers.forceUpdateChunk("minecraft:overworld", 20, 20);
        // Resampling a chunk the client has not loaded stores nothing.
        assertNull(PersistentChunkStore.get(new ChunkKey(OVERWORLD, 20, 20)));
        ClientPacketHandlers.forceUpdateChunk("minecraft:overworld", 1, 1);
        PersistentChunkStore.Entry changed = PersistentChunkStore.get(new ChunkKey(OVERWORLD, 1, 1));
        // The stone placed at y 65 on top of the grass now gives column 2 a stone color and a
        // height of 65.
        assertEquals(STONE, changed.pixels[2]);
        assertEquals(65, changed.heights[2]);

        // Walking to chunk (20, 20) loads and samples it; it is still known in the next session at spawn.
        dev.setPos(20 * 16 + 8, 71, 20 * 16 + 8);
        SolarisHost.tick(server, 1);
        SolarisHost.client().logout();
        // The map is saved under solaris/sp_ plus the world folder name, in one file per
        // dimension, with the colon replaced by an underscore.
        Path file = game.resolve("solaris/sp_" + world.getFileName() + "/map/minecraft_overworld.dat");
        assertTrue(Files.isRegularFile(file));
        SolarisHost.login(server, "Dev");
        PersistentChunkStore.Entry kept = PersistentChunkStore.get(new ChunkKey(OVERWORLD, 20, 20));
        // After logging back in at spawn, chunk (20, 20) is read from that file, and column 0
        // holds the stone top at 70.
        assertEquals(STONE, kept.pixels[0]);
        assertEquals(70, kept.heights[0]);
    }
}
