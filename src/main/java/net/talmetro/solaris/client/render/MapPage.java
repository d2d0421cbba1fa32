package net.talmetro.solaris.client.render;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Something the map screen can show.
 *
 * <p>Unlike a {@link MapLayer}, which draws on top of a map, a page is a map of its own that the screen switches to.
 */
public interface MapPage {

    /**
     * A labelled point on a page.
     *
     * @param icon drawn for the point when not empty
     * @param tooltip lines shown when the point is hovered
     */
    record Marker(double x, double y, Component label, int color, ItemStack icon, List<Component> tooltip) {

        /**
         * The tooltip is an empty immutable list.
         */
        public Marker(double x, double y, Component label, int color) {
            // No icon and no tooltip.
            this(x, y, label, color, ItemStack.f_41583_, List.of());
        }
    }

    ResourceLocation id();

    Component title();

    /**
     * Whether the page should be offered; true by default.
     */
    default boolean available() {
        // MapPages.available() asks this on every call, so the answer may change between frames.
        return true;
    }

    /**
     * Width of the page's content.
     */
    double width();

    /** @see #width() */
    double height();

    /**
     * The alternative views this page can switch between; empty when there are none.
     */
    default List<Component> variants() {
        // With the defaults, selectedVariant() still returns 0 while this list is empty. Check
        // variants() before indexing it with the selection.
        return List.of();
    }

    /** @see #variants() */
    default int selectedVariant() {
        return 0;
    }

    /**
     * The default ignores the index, so selectedVariant() stays 0 unless both methods are
     * overridden.
     */
    default void selectVariant(int index) {
    }

    /**
     * @param drawX left of the drawable area on screen
     * @param drawY top of the drawable area on screen
     * @param drawWidth width of the drawable area
     * @param drawHeight height of the drawable area
     */
    void render(GuiGraphics graphics, int drawX, int drawY, int drawWidth, int drawHeight,
                MapProjection projection, float partialTick);

    /**
     * The default is an immutable empty list.
     */
    default List<Marker> markers() {
        return List.of();
    }

    /**
     * Draws over the drawable area, for pages that need more than positioned markers.
     */
    default void renderOverlay(GuiGraphics graphics, int drawX, int drawY, int drawWidth, int drawHeight,
                               int mouseX, int mouseY) {
    }

    default boolean mouseClicked(double localX, double localY, int button) {
        return false;
    }

    default boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /**
     * A line for the bottom of the map while this page is on screen, or null (the default) to say nothing.
     */
    @Nullable
    default Component footer() {
        // Callers must handle null, because it is the default.
        return null;
    }
}
