package net.talmetro.solaris.server.exploration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.guilds.api.GuildsApi;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import net.minecraft.Util;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.talmetro.solaris.SolarisHost;
import net.talmetro.solaris.client.color.ChunkKey;
import net.talmetro.solaris.client.color.PersistentChunkStore;
import net.talmetro.solaris.client.render.MapTileCache;
import net.talmetro.solaris.common.SharedChunkBlob;
import net.talmetro.solaris.common.SharedChunkCodec;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.network.C2SSharedSyncRequestPacket;
import net.talmetro.solaris.network.S2CSharedChunksPacket;
import net.talmetro.solaris.network.S2CSharedUploadWantPacket;
import net.talmetro.solaris.network.SolarisNetwork;
import net.talmetro.solaris.server.GuildMapStore;
import net.talmetro.solaris.server.SolarisServerAPI;

import org.junit.jupiter.api.Test;

/** Chunks the client samples reach the guild store, guild-mates and, after a restart, the store again. */
class SharedExplorationTest {

    private static final String OVERWORLD = "minecraft:overworld";
    private static final int STONE = 0xFF707070;
    private static final int GRASS = 0xFF7FB238;

    @Test
    void exploredChunksAreSharedWithTheGuildAndSurviveARestart() throws Exception {
        Path game = SolarisHost.load("guilds");
        SolarisServerConfig.SHARED_EXPLORATION_ENABLED.set(true);
        SolarisServerConfig.SHARED_EXPLORATION_RELAY_RADIUS.set(16);
        SolarisServerConfig.SHARED_EXPLORATION_DOWNLOAD_PER_SECOND.set(5);
        Path world = Files.createTempDirectory(game, "world");
        IntegratedServer server = SolarisHost.server(world);
        ServerPlayer mate = SolarisHost.join(server, "Mate");
        ServerPlayer far = SolarisHost.join(server, "Far");
        ServerPlayer loner = SolarisHost.join(server, "Loner");
        far.setPos(100 * 16 + 8, 65, 8);
        GuildsApi.Guild crew = SolarisHost.guild("Crew", mate, far);
        GuildsApi.join(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), crew);

        // A guild-mate explored four chunks (one is the spawn chunk, drawn as stone) and sent a broken blob.
        SharedExplorationService.handleUpload(mate, OVERWORLD, List.of(blob(0, 0), blob(5, 0), blob(9, 0),
                blob(-13, 0), new SharedChunkBlob(7, 7, new byte[] {1, 2, 3})));
        SharedExplorationService.handleUpload(loner, OVERWORLD, List.of(blob(30, 30)));
        SolarisServerAPI.setFeatureEnabled(mate, "shared_exploration", false);
        SharedExplorationService.handleUpload(mate, OVERWORLD, List.of(blob(31, 31)));
        SolarisServerAPI.setFeatureEnabled(mate, "shared_exploration", true);
        assertTrue(SharedExplorationService.status(mate).contains("guild store for " + OVERWORLD + ": 4 chunk(s)"));
        assertTrue(SharedExplorationService.status(mate).get(7).contains("rejected (malformed) 1,"));
        assertTrue(SharedExplorationService.status(loner).contains("allowed right now = false"));
        // A periodic save of these four chunks is still waiting in the background when the server stops.
        CountDownLatch slowSave = holdBackground();
        GuildMapStore.saveDirty(server, false);

        // Dev logs in: the 25 chunks around spawn are sampled, uploaded and relayed to the near mate only;
        // Dev's first sync window streams the three missing chunks, nearest first, one per 4 server ticks.
        ServerPlayer dev = SolarisHost.login(server, "Dev");
        SolarisHost.tick(server, 60);
        assertTrue(SharedExplorationService.status(dev).contains("guild store for " + OVERWORLD + ": 28 chunk(s)"));
        int relayed = SolarisHost.received(mate, S2CSharedChunksPacket.class).stream()
                .mapToInt(p -> SolarisHost.<List<?>>field(p, "blobs").size()).sum();
        assertEquals(24, relayed);
        assertTrue(SolarisHost.received(far, S2CSharedChunksPacket.class).isEmpty());

        List<S2CSharedChunksPacket> streamed = SolarisHost.clientReceived(S2CSharedChunksPacket.class);
        assertEquals(List.of(5, 9, -13), streamed.stream()
                .flatMap(p -> SolarisHost.<List<SharedChunkBlob>>field(p, "blobs").stream()).map(SharedChunkBlob::x).toList());
        assertEquals(STONE, MapTileCache.tile(key(9, 0))[0]);

        // The window's want bitmap named chunks only Dev had; the spawn chunk the server knew is not among them.
        List<S2CSharedUploadWantPacket> wants = SolarisHost.clientReceived(S2CSharedUploadWantPacket.class);
        assertEquals(1, wants.size());
        long[] want = SolarisHost.field(wants.get(0), "want");
        assertEquals(0, want[32] & 1L << 32);
        assertTrue(Arrays.stream(want).anyMatch(bits -> bits != 0));

        // A full sync request: the server's copy of the spawn chunk comes first and leaves Dev's own one alone.
        SolarisNetwork.CHANNEL.sendToServer(new C2SSharedSyncRequestPacket(OVERWORLD, -32, -32, new long[64]));
        SolarisHost.tick(server, 4);
        List<S2CSharedChunksPacket> after = SolarisHost.clientReceived(S2CSharedChunksPacket.class);
        assertEquals(4, after.size());
        SharedChunkBlob first = SolarisHost.<List<SharedChunkBlob>>field(after.get(3), "blobs").get(0);
        assertEquals(0, first.x());
        assertEquals(0, first.z());
        assertEquals(GRASS, PersistentChunkStore.get(key(0, 0)).pixels[0]);

        server.stop();
        Path file = world.resolve("solaris/guildmaps/" + crew.id() + "/minecraft_overworld.dat");
        assertTrue(Files.isRegularFile(file));
        // When it finally runs, the older snapshot does not replace the file the stop wrote.
        slowSave.countDown();
        Util.awaitBackground();

        // A new server reads the file in the background; while it loads, uploads are dropped and a sync
        // request is turned away without starting its cooldown.
        CountDownLatch hold = holdBackground();
        IntegratedServer restarted = SolarisHost.server(world);
        ServerPlayer back = SolarisHost.join(restarted, "Mate");
        SharedExplorationService.handleSyncRequest(back, OVERWORLD, -32, -32, new long[64]);
        SharedExplorationService.handleUpload(back, OVERWORLD, List.of(blob(40, 40)));
        List<String> loading = SharedExplorationService.status(back);
        assertTrue(loading.contains("guild store for " + OVERWORLD + ": still loading"));
        assertTrue(loading.get(7).contains("dropped while loading 1,"));
        hold.countDown();
        Util.awaitBackground();
        SharedExplorationService.handleSyncRequest(back, OVERWORLD, -32, -32, new long[64]);
        List<String> loaded = SharedExplorationService.status(back);
        assertTrue(loaded.contains("guild store for " + OVERWORLD + ": 28 chunk(s)"));
        assertTrue(loaded.contains("queued downloads for this player = 28"));
    }

    /** Keeps the background pool busy until the returned latch is counted down. */
    private static CountDownLatch holdBackground() {
        CountDownLatch hold = new CountDownLatch(1);
        Util.m_183992_().execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return hold;
    }

    private static ChunkKey key(int x, int z) {
        return new ChunkKey(new ResourceLocation(OVERWORLD), x, z);
    }

    /** A chunk drawn all in stone, as a client would encode it. */
    private static SharedChunkBlob blob(int x, int z) {
        int[] pixels = new int[256];
        Arrays.fill(pixels, STONE);
        PersistentChunkStore.Entry entry = new PersistentChunkStore.Entry(pixels, new int[256], new boolean[256],
                new int[256], new int[256], new boolean[256], new boolean[256], 0L);
        return new SharedChunkBlob(x, z, SharedChunkCodec.encode(entry));
    }
}
