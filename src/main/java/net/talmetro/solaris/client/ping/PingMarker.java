package net.talmetro.solaris.client.ping;

import net.minecraft.client.gui.GuiGraphics;
import net.talmetro.solaris.client.render.SmoothShapes;

public final class PingMarker {

    private static final int RGB = 0xFFD84D;

    private PingMarker() {
    }

    public static void draw(GuiGraphics g, int cx, int cy, int baseRadius, PingTracker.Ping ping) {
        long now = System.currentTimeMillis();

        // Blink during the last 3 seconds before the ping expires.
        if (ping.expiresAtMillis() - now < 3000L && ((now / 250L) % 2L == 0)) {
            return;
        }

        // Ring that expands once per second, fading as it grows.
        float phase = (now - ping.createdAtMillis()) % 1000L / 1000f;
        // Phase runs from 0 to just under 1 each second, so radius goes from baseRadius to nearly
        // double it. With base 8 and phase 0.5 it is 12.
        int radius = baseRadius + Math.round(phase * baseRadius);
        // Alpha drops from 255 to about 51 (255 × 0.2), so the ring never fades out fully.
        int alpha = Math.round(255 * (1f - phase * 0.8f));

        SmoothShapes.drawRing(g, cx, cy, radius, (alpha << 24) | RGB);

        g.m_280509_(cx - 2, cy - 2, cx + 3, cy + 3, 0xFF000000 | RGB);
    }
}
