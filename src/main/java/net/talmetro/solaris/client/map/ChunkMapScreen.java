/*
 * A full screen holding one map rectangle inset by fixed margins, with the title and page tabs
 * above it and a hint or activity line below. Each frame it moves the centre to the player while
 * following, builds a projection from the centre and viewport, hands it to MapRenderer, and then
 * asks the shared exploration client for the chunks the rectangle shows. Mouse input feeds the
 * viewport: a press inside the rectangle starts a drag, dragging pans and ends following,
 * scrolling zooms about the cursor, and closing returns to the parent screen.
 */
package net.talmetro.solaris.client.map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.talmetro.solaris.client.SolarisThemeUtils;
import net.talmetro.solaris.client.page.PageTabs;
import net.talmetro.solaris.client.render.MapLayers;
import net.talmetro.solaris.client.render.MapProjection;
import net.talmetro.solaris.client.render.MapViewport;
import net.talmetro.solaris.client.render.ModernPanel;
import net.talmetro.solaris.common.SharedExplorationClient;

import org.jetbrains.annotations.Nullable;

/**
 * The chunk map: the explored world around the player, pannable and zoomable. It follows the player
 * until it is dragged.
 */
@OnlyIn(Dist.CLIENT)
public class ChunkMapScreen extends Screen {

    /**
     * TOP and BOTTOM leave room for the title drawn at y=8 and for the hint text drawn five pixels
     * below the rectangle.
     */
    private static final int MARGIN = 8;
    private static final int TOP = 22;
    private static final int BOTTOM = 16;

    private final @Nullable Screen parent;
    private final MapViewport viewport = new MapViewport(0.25f, 8.0f);
    /** The world point on the view's centre before panning. */
    private double centreX, centreZ;
    private boolean dragging;
    private boolean following = true;

    public ChunkMapScreen(final @Nullable Screen parent) {
        super(Component.m_237113_("World Map"));
        this.parent = parent;
    }

    private int left() { return MARGIN; }

    private int top() { return TOP; }

    private int right() { return this.f_96543_ - MARGIN; }

    private int bottom() { return this.f_96544_ - BOTTOM; }

    /**
     * The rectangle's centre: on a screen 900 wide, left is 8, right 892 and originX 450.
     */
    private int originX() { return (this.left() + this.right()) / 2; }

    private int originY() { return (this.top() + this.bottom()) / 2; }

    /**
     * The centre and origin are copied once here, so everything drawn with one projection uses the
     * same view.
     */
    private MapProjection projection() {
        final int ox = this.originX(), oy = this.originY();
        final double cx = this.centreX, cz = this.centreZ;
        return new MapProjection() {
            @Override
            public double screenX(final double worldX) {
                // Only the offset from the centre reaches the viewport; worldX below undoes this
                // by adding centreX back.
                return viewport.toScreenX(worldX - cx, ox);
            }

            @Override
            public double screenY(final double worldZ) {
                return viewport.toScreenY(worldZ - cz, oy);
            }

            @Override
            public float zoom() {
                return viewport.getZoom();
            }
        };
    }

    @Override
    public void m_88315_(final GuiGraphics g, final int mx, final int my, final float pt) {
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, SolarisThemeUtils.C_BG);
        final LocalPlayer player = this.f_96541_.f_91074_;
        // The background is already filled, so without a player or world the screen shows only
        // that.
        if (player == null || this.f_96541_.f_91073_ == null) return;
        // While following, the centre tracks the player every frame; once a drag clears following,
        // the centre stays where it was last set.
        if (this.following) {
            this.centreX = player.m_20185_();
            this.centreZ = player.m_20189_();
        }
        final ResourceLocation dimension = this.f_96541_.f_91073_.m_46472_().m_135782_();
        final int l = this.left(), t = this.top(), r = this.right(), b = this.bottom();
        // Panel and border lie two pixels outside the map rectangle, so the clipped map never
        // draws over them.
        g.m_280509_(l - 2, t - 2, r + 2, b + 2, SolarisThemeUtils.C_PANEL);
        ModernPanel.draw(g, l - 2, t - 2, r - l + 4, b - t + 4, SolarisThemeUtils.C_BORDER);

        // The map is clipped to the rectangle between this call and the one after render, as
        // MapRenderer expects of its caller.
        g.m_280588_(l, t, r, b);
        MapRenderer.render(g, dimension, this.projection(), l, t, r, b, MapLayers.all(), true, pt);
        // Below, the visible corners become chunk coordinates: floor then floorDiv by 16 turns
        // world x -1.5 into -2 and then chunk -1, where plain division would give 0; right and
        // bottom use ceil so a partly shown chunk is included.
        g.m_280618_();

        // Ask the guild map for the windows in view, and around the player while following them.
        SharedExplorationClient.requestVisible(
                Math.floorDiv((int) Math.floor(this.worldX(l)), 16), Math.floorDiv((int) Math.floor(this.worldZ(t)), 16),
                Math.floorDiv((int) Math.ceil(this.worldX(r)), 16), Math.floorDiv((int) Math.ceil(this.worldZ(b)), 16));
        if (this.following) {
            // The request is centred on the player's own chunk coordinates.
            SharedExplorationClient.requestAround(player.m_146902_().f_45578_, player.m_146902_().f_45579_);
        }

        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, SolarisThemeUtils.C_ACCENT);
        PageTabs.render(g, this.f_96547_, mx, my, null);
        // When the shared exploration client reports activity, its text replaces the controls
        // hint.
        final String activity = SharedExplorationClient.activityText();
        g.m_280137_(this.f_96547_, activity != null ? activity : "drag: pan   scroll: zoom   Esc: back",
                this.f_96543_ / 2, b + 5, SolarisThemeUtils.C_TEXT);
    }

    private double worldX(final double screenX) {
        return this.viewport.toWorldX(screenX, this.originX()) + this.centreX;
    }

    private double worldZ(final double screenY) {
        return this.viewport.toWorldY(screenY, this.originY()) + this.centreZ;
    }

    @Override
    public boolean m_6375_(final double mx, final double my, final int button) {
        // Tabs get the left click first, so a press on a tab never starts a drag.
        if (button == 0 && PageTabs.click(mx, my, this.f_96547_, null, this.parent)) return true;
        // Bounds are inclusive, matching the rectangle edges used for drawing and clipping.
        if (button == 0 && mx >= this.left() && mx <= this.right() && my >= this.top() && my <= this.bottom()) {
            this.dragging = true;
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6348_(final double mx, final double my, final int button) {
        // Any button release ends a drag, wherever the cursor is.
        this.dragging = false;
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_7979_(final double mx, final double my, final int button, final double dx, final double dy) {
        if (this.dragging) {
            this.viewport.pan(dx, dy);
            // Clearing following freezes the centre, so the pan is no longer undone by the next
            // frame's move to the player.
            this.following = false;
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6050_(final double mx, final double my, final double scrollY) {
        // Scrolling is always consumed; the zoom is anchored at the cursor position relative to
        // the map origin.
        this.viewport.adjustZoomToAnchor(scrollY, mx, my, this.originX(), this.originY());
        return true;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Hands the screen back to parent, which may be null.
        this.f_96541_.m_91152_(this.parent);
    }
}
