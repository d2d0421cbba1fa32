/*
 * Draws the minimap at the top right after each GUI render, but only when the player and f_91073_
 * are set and the "minimap" feature state for the current dimension is at least ENABLED. Each
 * frame it works out the square from MINIMAP_SIZE and builds a projection that puts the player at
 * the centre at one pixel per block. It passes that projection, with the shared and minimap-only
 * layers, to MapRenderer.render, then frames the square with ModernPanel and may print the
 * player's position below it.
 */
package net.talmetro.solaris.client.map;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.talmetro.solaris.api.SolarisAPI;
import net.talmetro.solaris.api.SolarisFeatureState;
import net.talmetro.solaris.client.SolarisThemeUtils;
import net.talmetro.solaris.client.render.MapLayer;
import net.talmetro.solaris.client.render.MapLayers;
import net.talmetro.solaris.client.render.MapProjection;
import net.talmetro.solaris.client.render.ModernPanel;
import net.talmetro.solaris.config.SolarisConfig;

/**
 * The minimap HUD: the map around the player, one pixel per block, in a square of
 * {@code MINIMAP_SIZE} at the top right, with every map layer and the minimap-only layers.
 */
@Mod.EventBusSubscriber(modid = "solaris", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class MinimapHud {

    /**
     * Gap in GUI pixels between the square and the top and right edges.
     */
    private static final int MARGIN = 8;

    private MinimapHud() {}

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) return;
        ResourceLocation dimension = mc.f_91073_.m_46472_().m_135782_();
        if (!SolarisAPI.getFeatureState("minimap", dimension).atLeast(SolarisFeatureState.ENABLED)) return;

        GuiGraphics g = event.getGuiGraphics();
        int size = SolarisConfig.MINIMAP_SIZE.get();
        // With m_280182_() returning 480 and a size of 128, this gives right 472, left 344, top 8
        // and bottom 136.
        int right = g.m_280182_() - MARGIN, left = right - size, top = MARGIN, bottom = top + size;
        double cx = (left + right) / 2.0, cy = (top + bottom) / 2.0;
        double px = player.m_20185_(), pz = player.m_20189_();
        // Screen position is the centre plus the offset from the player, so a block 10 east of the
        // player lands at cx + 10, and larger Z draws lower.
        MapProjection projection = new MapProjection() {
            @Override
            public double screenX(double worldX) {
                return cx + worldX - px;
            }

            @Override
            public double screenY(double worldZ) {
                return cy + worldZ - pz;
            }

            @Override
            public float zoom() {
                return 1.0f;
            }
        };
        // addAll then goes to this copy, not to the list MapLayers.all() returns; the minimap-only
        // layers follow the shared ones.
        List<MapLayer> layers = new ArrayList<>(MapLayers.all());
        layers.addAll(MapLayers.minimap());

        g.m_280588_(left, top, right, bottom);
        MapRenderer.render(g, dimension, projection, left, top, right, bottom, layers,
                SolarisConfig.MINIMAP_SHOW_WAYPOINTS.get(), event.getPartialTick());
        g.m_280618_();
        // Drawn after the map, one pixel outside the square on every side, hence size + 2.
        ModernPanel.draw(g, left - 1, top - 1, size + 2, size + 2, SolarisThemeUtils.C_BORDER);
        if (SolarisConfig.MINIMAP_SHOW_COORDS.get()) {
            g.m_280137_(mc.f_91062_, player.m_146903_() + ", " + player.m_146904_() + ", " + player.m_146907_(),
                    (left + right) / 2, bottom + 3, SolarisThemeUtils.C_TEXT);
        }
    }
}
