package net.talmetro.solaris.client.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import com.guilds.api.GuildsApi;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.talmetro.solaris.SolarisHost;
import net.talmetro.solaris.api.SolarisAPI;
import net.talmetro.solaris.client.SolarisThemeUtils;
import net.talmetro.solaris.client.color.PersistentChunkStore;
import net.talmetro.solaris.common.SharedChunkBlob;
import net.talmetro.solaris.common.SharedChunkCodec;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.server.exploration.SharedExplorationService;

import org.junit.jupiter.api.Test;

/** The chunk map with shared exploration: it asks for the windows in view and shows what a guild-mate explored there. */
class SharedMapWindowsTest {

    private static final int SAND = 0xFFF7E9A3;

    @Test
    void visibleWindowIsRequestedAndMatesChunkShowsOnTheMap() throws Exception {
        SolarisHost.load("guilds");
        SolarisServerConfig.SHARED_EXPLORATION_ENABLED.set(true);
        IntegratedServer server = SolarisHost.server();
        ServerPlayer mate = SolarisHost.join(server, "Mate");
        GuildsApi.Guild crew = SolarisHost.guild("Crew", mate);
        int[] pixels = new int[256];
        Arrays.fill(pixels, SAND);
        byte[] data = SharedChunkCodec.encode(new PersistentChunkStore.Entry(pixels, new int[256], new boolean[256],
                new int[256], new int[256], new boolean[256], new boolean[256], 0));
        // Chunk (-40, -40): outside the window around the player (-32..31), inside the visible window (-64, -64).
        SharedExplorationService.handleUpload(mate, "minecraft:overworld", List.of(new SharedChunkBlob(-40, -40, data)));
        ServerPlayer dev = SolarisHost.login(server, "Dev");
        GuildsApi.join(dev.m_20148_(), crew);
        SolarisHost.tick(server, 45); // the guild change is seen, sharing turns on, the window around the player goes out
        for (int i = 0; i < 40; i++) server.tick(); // past the server's sync cooldown
        Minecraft mc = SolarisHost.client();

        assertTrue(SolarisAPI.openMap(null));
        ChunkMapScreen map = (ChunkMapScreen) mc.f_91080_;
        map.m_6050_(427, 243, -100); // 0.25 pixel per block
        int x = 427 + (int) Math.floor((-632 - 0.5) * 0.25), y = 243 + (int) Math.floor((-632 - 0.5) * 0.25);
        assertEquals(SolarisThemeUtils.C_BG, mc.renderFrame(0, 0).image().getRGB(x, y));

        Thread.sleep(2_600); // the client sends one window every 2.5 s
        SolarisHost.tick(server, 10);
        GuiGraphics frame = mc.renderFrame(0, 0);
        assertEquals(SAND, frame.image().getRGB(x, y));
        assertTrue(frame.texts().stream().anyMatch(t -> t.startsWith("Guild map: sent ") && t.endsWith(", received 1")));
    }
}
