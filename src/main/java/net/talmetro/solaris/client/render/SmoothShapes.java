package net.talmetro.solaris.client.render;

import net.minecraft.client.gui.GuiGraphics;

/** Round shapes built from one-pixel rows. */
public final class SmoothShapes {

    private SmoothShapes() {}

    /** Half the width of a disc of {@code radius} at row {@code dy}, or -1 outside it. */
    private static int halfWidth(int radius, int dy) {
        double d = radius * radius - dy * dy;
        return d < 0 ? -1 : (int) Math.round(Math.sqrt(d));
    }

    /** A filled disc. */
    public static void drawCircle(GuiGraphics g, int cx, int cy, int radius, int argb) {
        for (int dy = -radius; dy <= radius; dy++) {
            int half = halfWidth(radius, dy);
            g.m_280509_(cx - half, cy + dy, cx + half + 1, cy + dy + 1, argb);
        }
    }

    /** A one-pixel ring. */
    public static void drawRing(GuiGraphics g, int cx, int cy, int radius, int argb) {
        for (int dy = -radius; dy <= radius; dy++) {
            int outer = halfWidth(radius, dy);
            int inner = halfWidth(radius - 1, dy);
            if (inner < 0) {
                g.m_280509_(cx - outer, cy + dy, cx + outer + 1, cy + dy + 1, argb);
            } else {
                g.m_280509_(cx - outer, cy + dy, cx - inner, cy + dy + 1, argb);
                g.m_280509_(cx + inner + 1, cy + dy, cx + outer + 1, cy + dy + 1, argb);
            }
        }
    }
}
