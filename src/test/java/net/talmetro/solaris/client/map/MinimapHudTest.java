/*
 * Renders frames with the minimap enabled and then disabled by a server packet. The test counts
 * how often the registered minimap layer runs and probes pixels inside and just outside the 96 px
 * square. Once the "minimap" feature arrives as VISIBLE, the layer stops being called and the HUD
 * area shows the sky underneath.
 */
package net.talmetro.solaris.client.map;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;
import net.talmetro.solaris.SolarisHost;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.client.SolarisThemeUtils;
import net.talmetro.solaris.client.render.MapLayers;
import net.talmetro.solaris.config.SolarisConfig;
import net.talmetro.solaris.network.S2CFeatureStatesPacket;
import net.talmetro.solaris.network.SolarisNetwork;

import org.junit.jupiter.api.Test;

/** The minimap HUD around the player, with the minimap layers, only while "minimap" is enabled. */
class MinimapHudTest {

    private static final int SKY = 0xFF6A8CC8; // what the host paints under the HUD
    private static final int GRASS = 0xFF7FB238;
    private static final int LAYER = 0xFFFF00FF;

    @Test
    void minimapDrawsAroundPlayerWithItsLayersUntilLocked() {
        SolarisHost.load("guilds");
        ServerPlayer dev = SolarisHost.login(SolarisHost.server(), "Dev");
        Minecraft mc = SolarisHost.client();
        // A size of 96 gives the square described before the first frame.
        SolarisConfig.MINIMAP_SIZE.set(96);
        // The counter proves the minimap layer runs once per drawn frame and not at all once the
        // minimap is off.
        int[] calls = new int[1];
        MapLayers.registerMinimap((g, dim, p, pt) -> {
            calls[0]++;
            // This fills world (10, 10) to (14, 14). World 10 lies 9.5 px from the player at 0.5,
            // so the probe at the player's position plus 11 px falls inside the filled square.
            g.m_280509_((int) p.screenX(10), (int) p.screenY(10), (int) p.screenX(14), (int) p.screenY(14), LAYER);
        });

        // A 96 square 8 px from the top right of an 854 wide screen: 750..846, 8..104, player (0.5, 0.5) at (798, 56).
        BufferedImage image = mc.renderFrame(0, 0).image();
        assertEquals(1, calls[0]);
        assertEquals(GRASS, image.getRGB(798 - 20, 56 + 20));
        assertEquals(SolarisThemeUtils.C_BG, image.getRGB(752, 10)); // unexplored corner
        assertEquals(LAYER, image.getRGB(798 + 11, 56 + 11));
        // Column 745 is 5 px left of the HUD's left edge at 750, and row 108 is 4 px below its
        // bottom at 104. Both must show the sky, which proves the HUD paints nothing outside its
        // square.
        assertEquals(SKY, image.getRGB(745, 56));
        assertEquals(SKY, image.getRGB(798, 108));

        // The feature-state packet travels the real channel to Dev. After it arrives, the next
        // frame must skip the HUD, so the counter stays at 1.
        SolarisNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> dev), new S2CFeatureStatesPacket(
                List.of(new S2CFeatureStatesPacket.Entry("minecraft:overworld", "minimap", SolarisFeatureState.VISIBLE))));
        image = mc.renderFrame(0, 0).image();
        assertEquals(1, calls[0]);
        assertEquals(SKY, image.getRGB(798 - 20, 56 + 20));
        assertEquals(SKY, image.getRGB(752, 10));
    }
}
