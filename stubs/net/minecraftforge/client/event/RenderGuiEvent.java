// Stand-in (host stub) for Forge's RenderGuiEvent: the in-game HUD was drawn this frame.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.eventbus.api.Event;

public class RenderGuiEvent extends Event {
    private final GuiGraphics graphics;
    private final float partialTick;

    /**
     * Forge's event also carries the window; this stub keeps only the graphics and the partial
     * tick.
     */
    public RenderGuiEvent(GuiGraphics graphics, float partialTick) {
        this.graphics = graphics;
        this.partialTick = partialTick;
    }

    public GuiGraphics getGuiGraphics() {
        return graphics;
    }

    public float getPartialTick() {
        return partialTick;
    }

    public static class Post extends RenderGuiEvent {
        public Post(GuiGraphics graphics, float partialTick) {
            super(graphics, partialTick);
        }
    }
}
