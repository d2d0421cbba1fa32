/*
 * Shows one MapPage in a view inset from the screen edges, fitting the page into it on the first
 * render and again whenever the page's selected variant changes. Each frame builds a MapProjection
 * over the MapViewport's current zoom and pan. The page draws clipped to the view, then markers,
 * title, variant label, hint, tabs, the page overlay and a hovered-marker tooltip follow in that
 * order. Clicks go to the tabs, then the page, then the variant selector, then start a drag.
 * Scrolling zooms through adjustZoomToAnchor at the cursor, and closing switches to the parent.
 */
package net.talmetro.solaris.client.page;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.talmetro.solaris.client.SolarisThemeUtils;
import net.talmetro.solaris.client.render.MapPage;
import net.talmetro.solaris.client.render.MapProjection;
import net.talmetro.solaris.client.render.MapViewport;
import net.talmetro.solaris.client.render.ModernPanel;
import net.talmetro.solaris.client.render.SmoothShapes;

import org.jetbrains.annotations.Nullable;

/**
 * Hosts a {@link MapPage}: the pannable, zoomable view, the frame, the markers, the variant
 * selector and the labels.
 */
@OnlyIn(Dist.CLIENT)
public class SolarisPageScreen extends Screen {

    private final MapPage page;
    private final @Nullable Screen parent;

    /**
     * Holds pan and zoom: fit() sets them, drags and scrolls change them afterwards, and each
     * projection() reads them live.
     */
    private final MapViewport viewport = new MapViewport(0.05f, 24.0f);
    private boolean dragging, fitted;
    /**
     * Starts at -1. render refits whenever this differs from the page's selected variant, so a
     * variant switch also discards the user's pan and zoom.
     */
    private int fittedVariant = -1;

    public SolarisPageScreen(final MapPage page, final @Nullable Screen parent) {
        super(page.title());
        this.page = page;
        this.parent = parent;
    }

    private static final int MARGIN = 20;
    private static final int TOP = 24;

    /** The view fills the screen apart from a margin. */
    private int left() { return MARGIN; }

    private int top() { return TOP; }

    /**
     * Right and bottom are recomputed from f_96543_ and f_96544_ on every call, while left and top
     * are constants.
     */
    private int right() { return this.f_96543_ - MARGIN; }

    private int bottom() { return this.f_96544_ - MARGIN; }

    /**
     * Midpoint in doubles. Callers truncate it to int, e.g. left 20 and right 301 give 160.5, used
     * as 160.
     */
    private double centreX() {
        return this.left() + (this.right() - this.left()) / 2.0;
    }

    private double centreY() {
        return this.top() + (this.bottom() - this.top()) / 2.0;
    }

    /** Fit the whole page into the view, centred. */
    private void fit() {
        final double fw = this.right() - this.left();
        final double fh = this.bottom() - this.top();
        // This is the scale that fits the whole page, shrunk by 4% and floored at 0.05. For
        // example, a 400x200 view and a 1000x500 page give min(0.4, 0.4) x 0.96 = 0.384.
        final float target = (float) Math.max(0.05, Math.min(fw / this.page.width(), fh / this.page.height()) * 0.96);
        // Zoom changes by 1.1 per step, so the required step count is
        // ln(target/current)/ln(1.1). Anchored at the centre, the view stays centred.
        this.viewport.setOffset(0, 0);
        final double steps = Math.log(target / this.viewport.getZoom()) / Math.log(1.1);
        this.viewport.adjustZoomToAnchor(steps, (int) this.centreX(), (int) this.centreY(),
                (int) this.centreX(), (int) this.centreY());
        // The offset is cleared again after the zoom so the view ends centred, whatever offset the
        // anchored adjustment produced.
        this.viewport.setOffset(0, 0);
        this.fitted = true;
        this.fittedVariant = this.page.selectedVariant();
    }

    /** A flat fill instead of the vanilla blurred background. */
    @Override
    public void m_280273_(final GuiGraphics g) {
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, SolarisThemeUtils.C_BG);
    }

    /**
     * A projection bound to the viewport's live zoom and pan, built per render.
     */
    private MapProjection projection() {
        // The origin is the view centre, truncated once per projection. The anonymous methods read
        // the viewport on each call, so they follow later pans and zooms.
        final int ox = (int) this.centreX();
        final int oy = (int) this.centreY();
        return new MapProjection() {
            @Override
            public double screenX(final double worldX) {
                return viewport.toScreenX(worldX, ox);
            }

            @Override
            public double screenY(final double worldY) {
                return viewport.toScreenY(worldY, oy);
            }

            @Override
            public float zoom() {
                return viewport.getZoom();
            }
        };
    }

    @Override
    public void m_88315_(final GuiGraphics g, final int mx, final int my, final float pt) {
        // fit() runs lazily from render rather than in the constructor.
        if (!this.fitted || this.fittedVariant != this.page.selectedVariant()) this.fit();
        this.m_280273_(g);
        // Panel and outline around the view, 4px outside it.
        final int fl = this.left() - 4, ft = this.top() - 4;
        final int fr = this.right() + 4, fb = this.bottom() + 4;
        g.m_280509_(fl, ft, fr, fb, SolarisThemeUtils.C_PANEL);
        ModernPanel.draw(g, fl, ft, fr - fl, fb - ft, SolarisThemeUtils.C_BORDER);

        final MapProjection projection = this.projection();

        // Until m_280618_, the page and its markers are drawn as the clipped map region.
        g.m_280588_(this.left(), this.top(), this.right(), this.bottom());
        this.page.render(g, this.left(), this.top(), this.right() - this.left(), this.bottom() - this.top(), projection, pt);

        MapPage.Marker hovered = null;
        // Iterate over a copy of the page's markers.
        final List<MapPage.Marker> markers = new ArrayList<>(this.page.markers());
        for (final MapPage.Marker marker : markers) {
            final int sx = (int) projection.screenX(marker.x());
            final int sy = (int) projection.screenY(marker.y());
            // Pins more than 8 px outside the view are skipped. The slack keeps a pin whose centre
            // sits just past an edge drawing its visible part.
            if (sx < this.left() - 8 || sx > this.right() + 8 || sy < this.top() - 8 || sy > this.bottom() + 8) {
                continue;
            }
            // Round pins: a shadow disc under the coloured disc.
            SmoothShapes.drawCircle(g, sx, sy, 5, 0xCC000000);   // shadow
            // The alpha byte is forced to opaque, so only the RGB bits of marker.color() matter.
            SmoothShapes.drawCircle(g, sx, sy, 4, 0xFF000000 | marker.color()); // pin
            if (!marker.icon().m_41619_()) {
                g.m_280480_(marker.icon(), sx - 8, sy - 20);
            }
            // The hover box is 15x15 px around the pin centre. Later markers overwrite hovered, so
            // where pins overlap, the last one in list order wins.
            if (Math.abs(mx - sx) <= 7 && Math.abs(my - sy) <= 7) {
                hovered = marker;
            }
        }
        g.m_280618_();

        // Title and labels are drawn after the clipped map.
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, SolarisThemeUtils.C_ACCENT);

        final List<Component> variants = this.page.variants();
        if (variants.size() > 1) {
            // floorMod keeps the index in range for any selection, e.g. -1 with 3 variants picks
            // index 2.
            final Component label = variants.get(Math.floorMod(this.page.selectedVariant(), variants.size()));
            final String text = "<  " + label.getString() + "  >";
            g.m_280137_(this.f_96547_, text, this.f_96543_ / 2, 19, SolarisThemeUtils.C_TEXT);
        }

        final Component footer = this.page.footer();
        // A page footer replaces the whole default hint. The Q / E part appears only when there
        // are at least two variants.
        final String hint = footer != null ? footer.getString()
                : "drag: pan   scroll: zoom" + (variants.size() > 1 ? "   Q / E: switch" : "") + "   Esc: back";
        g.m_280137_(this.f_96547_, hint, this.f_96543_ / 2, this.bottom() + 8, SolarisThemeUtils.C_TEXT);

        // Tabs, the page overlay and then the tooltip are drawn after the clipped region, in that
        // order, so the tooltip lands on top.
        PageTabs.render(g, this.f_96547_, mx, my, this.page);

        this.page.renderOverlay(g, this.left(), this.top(), this.right() - this.left(), this.bottom() - this.top(), mx, my);

        if (hovered != null) {
            final List<Component> lines = new ArrayList<>();
            lines.add(hovered.label());
            lines.addAll(hovered.tooltip());
            g.m_280666_(this.f_96547_, lines, mx, my);
        }
    }

    @Override
    public boolean m_6375_(final double mx, final double my, final int button) {
        // The order decides who takes a click. The selector's band reaches y 29, below the view's
        // top at 24, so testing it before the drag check stops selector clicks from starting a
        // pan. The page sees every button.
        if (button == 0 && PageTabs.click(mx, my, this.f_96547_, this.page, this.parent)) return true;
        if (this.page.mouseClicked(mx, my, button)) return true;
        if (button == 0 && this.variantClick(mx, my)) return true;
        if (button == 0 && mx >= this.left() && mx <= this.right() && my >= this.top() && my <= this.bottom()) {
            this.dragging = true;
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    /** Hit-test the variant selector: the left half steps back, the right half forward. */
    private boolean variantClick(final double mx, final double my) {
        final List<Component> variants = this.page.variants();
        // The hit area is a fixed band from y 17 to 29 and 60 px either side of the centre,
        // regardless of the label's drawn width.
        if (variants.size() < 2 || my < 17 || my > 29) return false;
        if (mx < this.f_96543_ / 2.0 - 60 || mx > this.f_96543_ / 2.0 + 60) return false;
        this.shift(mx < this.f_96543_ / 2.0 ? -1 : 1);
        return true;
    }

    private void shift(final int by) {
        final int count = this.page.variants().size();
        if (count < 2) return;
        // Wraps both ways: with 3 variants, 2 + 1 gives 0 and 0 - 1 gives 2.
        this.page.selectVariant(Math.floorMod(this.page.selectedVariant() + by, count));
    }

    @Override
    public boolean m_6348_(final double mx, final double my, final int button) {
        // Releasing any button ends a drag, not only the left one.
        this.dragging = false;
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_7979_(final double mx, final double my, final int button, final double dx, final double dy) {
        if (this.dragging) {
            // Drag deltas go straight to the viewport; this screen does not pass drags to the
            // page.
            this.viewport.pan(dx, dy);
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6050_(final double mx, final double my, final double scrollY) {
        // The scroll amount is used as a zoom step count, anchored at the cursor with the view
        // centre as origin. It always returns true, so scrolls never reach the superclass, even
        // outside the view.
        this.viewport.adjustZoomToAnchor(scrollY, mx, my, (int) this.centreX(), (int) this.centreY());
        return true;
    }

    @Override
    public boolean m_7933_(final int key, final int scan, final int mods) {
        // The page sees keys first, so a page that consumes Q or E blocks variant switching.
        if (this.page.keyPressed(key, scan, mods)) return true;
        if (key == 81) { this.shift(-1); return true; } // Q
        if (key == 69) { this.shift(1); return true; }  // E
        return super.m_7933_(key, scan, mods);
    }

    /** The map does not pause the game. */
    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Switches to the parent given at construction, which may be null.
        this.f_96541_.m_91152_(this.parent);
    }
}
