package net.talmetro.solaris.client.render;

import net.minecraft.client.gui.GuiGraphics;

/** A flat panel frame: an outline with a faint highlight along its top edge. */
public final class ModernPanel {

    private ModernPanel() {}

    public static void draw(GuiGraphics g, int x, int y, int w, int h, int borderColor) {
        g.m_280637_(x, y, w, h, borderColor);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0x20FFFFFF);
    }
}
