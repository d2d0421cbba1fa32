package net.talmetro.solaris.client.render;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws into a map view. Call {@link MapLayers#register(MapLayer)} to add one to every view.
 */
@FunctionalInterface
public interface MapLayer {

    /**
     * @param projection maps world coordinates to the screen's current zoom and pan
     */
    void render(GuiGraphics graphics, ResourceLocation dimension, MapProjection projection, float partialTick);
}
