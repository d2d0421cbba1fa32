/*
 * Runs the full-screen chunk map end to end on a hosted integrated server. The first test seeds an
 * unexplored backdrop, a custom layer, a waypoint, a transient marker, a claim, a ping and a
 * far-off remote player, then renders a frame. It reads pixels back through the projection that
 * the layer callback captured, then checks expiry, drag, zoom and Esc. The second test expects
 * opening to be refused with no world and once the server has set "fullscreen_map" to VISIBLE. The
 * pixel helper turns a world point into the frame pixel under it.
 */
package net.talmetro.solaris.client.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.talmetro.solaris.SolarisHost;
import net.talmetro.solaris.api.SolarisAPI;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.client.overlay.ClaimOverlay;
import net.talmetro.solaris.client.ping.PingTracker;
import net.talmetro.solaris.client.player.RemotePlayerTracker;
import net.talmetro.solaris.client.render.MapLayers;
import net.talmetro.solaris.client.render.MapProjection;
import net.talmetro.solaris.client.render.UnexploredBackdrops;
import net.talmetro.solaris.client.waypoint.TransientMarkers;
import net.talmetro.solaris.client.waypoint.Waypoint;
import net.talmetro.solaris.client.waypoint.WaypointManager;
import net.talmetro.solaris.config.SolarisServerConfig;
import net.talmetro.solaris.network.S2CClaimsPacket;
import net.talmetro.solaris.server.SolarisFeatureStateData;
import net.talmetro.solaris.server.SolarisServerAPI;

import org.junit.jupiter.api.Test;

/** The chunk map opens, draws what the client knows, pans, zooms, closes. */
class ChunkMapScreenTest {

    private static final ResourceLocation OVERWORLD = new ResourceLocation("minecraft:overworld");
    /**
     * GRASS is the expected colour of explored ground. BACKDROP is what the unexplored painter
     * fills, and LAYER is what the custom layer draws, so each assertion can tell which source
     * painted a pixel.
     */
    private static final int GRASS = 0xFF7FB238;
    private static final int BACKDROP = 0xFF203040;
    private static final int LAYER = 0xFF00FFFF;

    @Test
    void mapDrawsExploredWorldAndMarkersAndPansZoomsAndGoesBack() throws Exception {
        SolarisHost.load("guilds");
        // With visibility ALL, Mate's position reaches the client even though Mate is outside
        // tracking range, so the map can draw Mate's dot at (200.5, -99.5).
        SolarisServerConfig.PLAYER_VISIBILITY.set(SolarisServerConfig.PlayerVisibility.ALL);
        IntegratedServer server = SolarisHost.server();
        ServerPlayer dev = SolarisHost.login(server, "Dev");
        ServerPlayer mate = SolarisHost.join(server, "Mate");
        mate.setPos(200.5, 65, -99.5); // beyond client tracking: known only from the positions packet
        Minecraft mc = SolarisHost.client();
        // The painter fills its whole rectangle with BACKDROP, so any pixel over unexplored
        // ground, such as (-300, 150), must come out as exactly that colour.
        UnexploredBackdrops.set(OVERWORLD, (g, x, y, w, h, cx, cz, pt) -> g.m_280509_(x, y, x + w, y + h, BACKDROP));
        // A one-slot array lets the lambda hand out the projection it was given, because a lambda
        // cannot assign a local variable. Every later assertion converts world points to screen
        // points through it.
        MapProjection[] seen = new MapProjection[1];
        MapLayers.register((g, dim, p, pt) -> {
            seen[0] = p;
            // This paints a 5 px square from 2 px before to 3 px after the screen point of world
            // (-100, 100), so the pixel at that point reads LAYER.
            g.m_280509_((int) p.screenX(-100) - 2, (int) p.screenY(100) - 2, (int) p.screenX(-100) + 3, (int) p.screenY(100) + 3, LAYER);
        });
        WaypointManager.add(new Waypoint("Home", OVERWORLD, 60, 64, 20, "FF3B30"));
        // The marker lives for 60 000 ms, which is well past the end of the test.
        TransientMarkers.put("marker:camp", new Waypoint("Camp", OVERWORLD, -60, 64, -20, "3050FF"), 60_000);
        // Chunk (1, 1) spans blocks 16 to 31 on both axes, so world point (24, 24) lies inside the
        // claim.
        ClaimOverlay.INSTANCE.apply(OVERWORLD, 0, 0, 4,
                List.of(new S2CClaimsPacket.Owner("Crew", 0x00FF0000, new long[] {ChunkPos.m_45589_(1, 1)})));
        PingTracker.add("Mate", OVERWORLD, 100, 64, 50, 60_000);
        // The server runs 20 ticks before any frame is drawn, so the state sent to the client is
        // in place when the map opens.
        SolarisHost.tick(server, 20);

        // An empty anonymous Screen serves as the parent that Esc must bring back.
        Screen parent = new Screen(Component.m_237113_("Game")) {};
        mc.m_91152_(parent);
        assertTrue(SolarisAPI.openMap(parent));
        assertInstanceOf(ChunkMapScreen.class, mc.f_91080_);
        GuiGraphics frame = mc.renderFrame(0, 0);
        // The frame is saved as a PNG under target for viewing only. Nothing is asserted on the
        // file.
        ImageIO.write(frame.image(), "png", new File("target/chunk-map.png"));
        MapProjection p = seen[0];
        // 427 is half of the 854 px frame width, so the player's x of 0.5 is expected on the
        // centre column.
        assertEquals(427, p.screenX(0.5), 1e-9); // the player sits on the view's centre
        assertEquals(243, p.screenY(0.5), 1e-9);
        BufferedImage image = frame.image();
        assertEquals(GRASS, pixel(image, p, 20, -20));
        assertEquals(BACKDROP, pixel(image, p, -300, 150));
        int claimed = pixel(image, p, 24, 24);
        // The claim tint must raise the red channel above GRASS and lower the green channel below
        // it. This test does not fix an exact blended value.
        assertTrue((claimed >> 16 & 0xFF) > (GRASS >> 16 & 0xFF) && (claimed >> 8 & 0xFF) < (GRASS >> 8 & 0xFF));
        assertEquals(LAYER, pixel(image, p, -100, 100));
        // The hex string "FF3B30" comes out as the opaque pixel 0xFFFF3B30.
        assertEquals(0xFFFF3B30, pixel(image, p, 60.5, 20.5));
        assertEquals(0xFF3050FF, pixel(image, p, -60.5, -20.5));
        // The white dot at Mate's server position proves the position came from the packet and not
        // from a tracked entity.
        assertEquals(0xFFFFFFFF, pixel(image, p, 200.5, -99.5));
        assertEquals(0xFFFFD84D, pixel(image, p, 100.5, 50.5));
        assertTrue(frame.texts().contains("drag: pan   scroll: zoom   Esc: back"));

        // Remote players are fresh for less than 15 s; a ping lasts its duration.
        Field received = RemotePlayerTracker.class.getDeclaredField("snapshotReceivedAtMillis");
        // The private receive time is set by reflection, so freshness can be tested without
        // waiting 15 s.
        received.setAccessible(true);
        received.setLong(null, System.currentTimeMillis() - 14_000);
        // At 14 000 ms old the snapshot still counts, so Mate is collected.
        assertEquals(1, RemotePlayerTracker.collect(mc).size());
        received.setLong(null, System.currentTimeMillis() - 15_000);
        // Re-adding the ping with a 1 ms duration, then sleeping 5 ms, lets it expire before the
        // next frame.
        PingTracker.add("Mate", OVERWORLD, 100, 64, 50, 1);
        Thread.sleep(5);
        image = mc.renderFrame(0, 0).image();
        // At exactly 15 000 ms the snapshot is stale, so both the player dot and the expired ping
        // give way to the backdrop.
        assertEquals(BACKDROP, pixel(image, p, 200.5, -99.5));
        assertEquals(BACKDROP, pixel(image, p, 100.5, 50.5));

        ChunkMapScreen map = (ChunkMapScreen) mc.f_91080_;
        // A press at the view centre starts a drag. The drag to (457, 253) with deltas (30, 10)
        // shifts the centre from (427, 243) by the same amount.
        assertTrue(map.m_6375_(427, 243, 0));
        assertTrue(map.m_7979_(457, 253, 0, 30, 10));
        // Moving the player after the drag must not re-centre the view.
        dev.setPos(40.5, 65, 0.5);
        SolarisHost.tick(server, 1);
        mc.renderFrame(0, 0);
        assertEquals(457, seen[0].screenX(0.5), 1e-9); // dragged: no longer follows the player
        assertEquals(253, seen[0].screenY(0.5), 1e-9);
        // A scroll of +100 settles at zoom 8.0 and a scroll of -100 settles at 0.25. The point
        // under the pointer keeps its screen position.
        map.m_6050_(457, 253, 100);
        mc.renderFrame(0, 0);
        assertEquals(8.0f, seen[0].zoom());
        assertEquals(457, seen[0].screenX(0.5), 1e-6); // the point under the pointer stays
        map.m_6050_(457, 253, -100);
        mc.renderFrame(0, 0);
        assertEquals(0.25f, seen[0].zoom());
        // Key 256, Esc, must close the map and restore the parent.
        assertTrue(map.m_7933_(256, 0, 0));
        assertSame(parent, mc.f_91080_);
    }

    @Test
    void mapIsRefusedWithoutWorldOrWhenLocked() {
        SolarisHost.load("guilds");
        Minecraft mc = SolarisHost.client();
        // Logging out first leaves no world, so opening the map must fail even with a null parent.
        mc.logout();
        assertFalse(SolarisAPI.openMap(null));
        IntegratedServer server = SolarisHost.server();
        ServerPlayer dev = SolarisHost.login(server, "Dev");
        Screen game = new Screen(Component.m_237113_("Game")) {};
        mc.m_91152_(game);

        // The server stores VISIBLE for Dev's "fullscreen_map" in the overworld, and the sync
        // sends it to the client. After that, openMap returns false and the game screen stays
        // current.
        SolarisFeatureStateData.get(server.m_129783_())
                .set(dev.m_20148_(), OVERWORLD, "fullscreen_map", SolarisFeatureState.VISIBLE);
        SolarisServerAPI.syncToClient(dev);
        assertFalse(SolarisAPI.openMap(game));
        assertSame(game, mc.f_91080_);

        // After a second logout, opening is refused again.
        mc.logout();
        assertFalse(SolarisAPI.openMap(null));
    }

    /** The ARGB pixel drawn at a world point. */
    private static int pixel(BufferedImage image, MapProjection p, double x, double z) {
        // Math.floor picks the pixel whose square holds the projected point. For example, a screen
        // x of 583.3 reads column 583.
        return image.getRGB((int) Math.floor(p.screenX(x)), (int) Math.floor(p.screenY(z)));
    }
}
