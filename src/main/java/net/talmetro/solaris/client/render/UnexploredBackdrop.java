package net.talmetro.solaris.client.render;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Draws what a dimension looks like somewhere the player hasn't been.
 */
@FunctionalInterface
public interface UnexploredBackdrop {

    /**
     * @param x left edge of the rectangle to cover, in screen space
     * @param y top edge of the rectangle to cover, in screen space
     * @param width of the rectangle to cover, in screen space
     * @param height of the rectangle to cover, in screen space
     * @param centerX world X the view is centred on
     * @param centerZ world Z the view is centred on
     */
    void render(GuiGraphics graphics, int x, int y, int width, int height, double centerX, double centerZ,
                float partialTick);
}
