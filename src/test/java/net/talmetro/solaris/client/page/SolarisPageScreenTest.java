/*
 * Registers a test map page and drives it from the chunk map's tab strip into its own screen. The
 * page records the projection it is handed in each render, so the test can check the fitted zoom,
 * the centring and the marker tooltip. It then steps the variants with keys and with selector
 * clicks, pans, zooms and returns through the World tab and Esc. Each variant widens the page, so
 * every switch must refit the zoom.
 */
package net.talmetro.solaris.client.page;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.talmetro.solaris.SolarisHost;
import net.talmetro.solaris.api.SolarisAPI;
import net.talmetro.solaris.client.map.ChunkMapScreen;
import net.talmetro.solaris.client.render.MapPage;
import net.talmetro.solaris.client.render.MapPages;
import net.talmetro.solaris.client.render.MapProjection;

import org.junit.jupiter.api.Test;

/** A registered page is a tab on the chunk map and opens in its own screen. */
class SolarisPageScreenTest {

    /** A page centred on 0, as wide as 1000 blocks per variant, with one marker. */
    private static final class MinePage implements MapPage {
        /**
         * The selected variant index. Width depends on it: 1000, 2000 or 3000 blocks for indices
         * 0, 1 and 2.
         */
        int variant;
        /**
         * Each render stores the projection here, so assertions read what the screen last used.
         */
        MapProjection projection;

        @Override public ResourceLocation id() { return new ResourceLocation("solaris_test", "mine"); }
        @Override public Component title() { return Component.m_237113_("Mine"); }
        @Override public double width() { return 1000.0 * (variant + 1); }
        @Override public double height() { return 500; }
        @Override public List<Component> variants() {
            return List.of(Component.m_237113_("Upper"), Component.m_237113_("Lower"), Component.m_237113_("Deep"));
        }
        @Override public int selectedVariant() { return variant; }
        @Override public void selectVariant(int index) { variant = index; }
        @Override public void render(GuiGraphics g, int x, int y, int w, int h, MapProjection p, float pt) {
            projection = p;
            // This paints the whole page extent, 500 blocks tall, in 0xFF404040, so any pixel
            // inside the fitted page reads that colour.
            g.m_280509_((int) p.screenX(-width() / 2), (int) p.screenY(-250), (int) p.screenX(width() / 2), (int) p.screenY(250), 0xFF404040);
        }
        @Override public List<Marker> markers() {
            // One marker sits at page point (200, 100), with a title and one tooltip line.
            return List.of(new Marker(200, 100, Component.m_237113_("Ore"), 0xFF8800, ItemStack.f_41583_,
                    List.of(Component.m_237113_("Iron"))));
        }
        @Override public Component footer() { return Component.m_237113_("Depth " + variant); }
    }

    @Test
    void pageTabOpensPageThatFitsSwitchesVariantsShowsMarkersAndGoesBack() throws Exception {
        SolarisHost.load("guilds");
        SolarisHost.login(SolarisHost.server(), "Dev");
        Minecraft mc = SolarisHost.client();
        MinePage page = new MinePage();
        MapPages.register(page);
        Screen parent = new Screen(Component.m_237113_("Game")) {};
        assertTrue(SolarisAPI.openMap(parent));
        assertTrue(mc.renderFrame(0, 0).texts().contains("Mine"));
        // The page tab starts 8 px in, after the "World" label's width plus 12 and 3 more pixels.
        // Clicking 2 px past that start at y 10 hits the tab.
        int pageTab = 8 + mc.f_91062_.m_92895_("World") + 12 + 3;
        assertTrue(mc.f_91080_.m_6375_(pageTab + 2, 10, 0));
        Screen screen = assertInstanceOf(SolarisPageScreen.class, mc.f_91080_);

        // Fitted: 814 x 436 view, 1000 x 500 page: min(0.814, 0.872) * 0.96, centred.
        GuiGraphics frame = mc.renderFrame(583, 320);
        ImageIO.write(frame.image(), "png", new File("target/map-page.png"));
        // 814/1000 = 0.814 is smaller than 436/500 = 0.872, so the width decides the fit, and the
        // 0.96 factor leaves a margin.
        assertEquals(0.814 * 0.96, page.projection.zoom(), 1e-6);
        assertEquals(427, page.projection.screenX(0), 1e-6);
        assertEquals(242, page.projection.screenY(0), 1e-6);
        assertEquals(0xFF404040, frame.image().getRGB(100, 100));
        // 0xFF8800 must be drawn fully opaque.
        assertEquals(0xFFFF8800, frame.image().getRGB((int) page.projection.screenX(200), (int) page.projection.screenY(100)));
        // The frame was rendered with the pointer at (583, 320). With zoom 0.78144, the marker
        // maps to about (427 + 156.3, 242 + 78.1), which is (583.3, 320.1), so its tooltip shows.
        assertEquals(List.of("Ore", "Iron"), frame.tooltip());
        assertTrue(frame.texts().contains("<  Upper  >"));
        assertTrue(frame.texts().contains("Depth 0"));
        // The page screen shows no pan and zoom help line.
        assertFalse(frame.texts().stream().anyMatch(t -> t.startsWith("drag: pan")));

        // E and Q step through the variants (wrapping), the selector's halves too; each refits.
        assertTrue(screen.m_7933_(69, 0, 0));
        mc.renderFrame(0, 0);
        assertEquals(1, page.variant);
        assertEquals(0.814 * 0.96 / 2, page.projection.zoom(), 1e-6);
        // Two presses of key 81, Q, step backwards from 1 to 0 and then wrap to 2.
        screen.m_7933_(81, 0, 0);
        screen.m_7933_(81, 0, 0);
        assertEquals(2, page.variant);
        // A click right of centre on the selector steps forward and wraps from 2 to 0. A click
        // left of centre steps back to 2, and the width of 3000 gives a third of the first zoom.
        assertTrue(screen.m_6375_(457, 22, 0));
        assertEquals(0, page.variant);
        assertTrue(screen.m_6375_(397, 22, 0));
        assertTrue(mc.renderFrame(0, 0).texts().contains("<  Deep  >"));
        assertEquals(0.814 * 0.96 / 3, page.projection.zoom(), 1e-6);

        // Drag pans; scrolling zooms by 1.1 a step around the pointer.
        assertTrue(screen.m_6375_(427, 242, 0));
        // Dragging by (10, 5) moves the page origin from (427, 242) to (437, 247). The release
        // ends the drag.
        assertTrue(screen.m_7979_(437, 247, 0, 10, 5));
        screen.m_6348_(437, 247, 0);
        mc.renderFrame(0, 0);
        assertEquals(437, page.projection.screenX(0), 1e-6);
        assertEquals(247, page.projection.screenY(0), 1e-6);
        double before = page.projection.zoom();
        // Two scroll steps give 1.1 × 1.1 = 1.21. The pointer sits on the origin, so the origin
        // stays at x 437.
        screen.m_6050_(437, 247, 2);
        mc.renderFrame(0, 0);
        assertEquals(before * 1.21, page.projection.zoom(), 1e-5);
        assertEquals(437, page.projection.screenX(0), 1e-4);

        // The World tab goes back to the chunk map, which Esc leaves for the screen that opened it.
        assertTrue(screen.m_6375_(10, 10, 0));
        Screen map = assertInstanceOf(ChunkMapScreen.class, mc.f_91080_);
        map.m_7933_(256, 0, 0);
        assertSame(parent, mc.f_91080_);
    }
}
