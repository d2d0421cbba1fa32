package net.talmetro.solaris.client.page;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.talmetro.solaris.api.SolarisAPI;
import net.talmetro.solaris.client.SolarisThemeUtils;
import net.talmetro.solaris.client.render.MapPage;
import net.talmetro.solaris.client.render.MapPages;

import org.jetbrains.annotations.Nullable;

/**
 * A row of tabs shared by Solaris screens, switching between the chunk map and the available
 * map pages.
 */
public final class PageTabs {
    private static final int HEIGHT = 14;
    private static final int GAP = 3;
    private static final int X = 8;
    private static final int Y = 4;

    /** The chunk map comes first and is always present. */
    private static List<Chip> layout(final Font font) {
        // Rebuilt on every render and click from MapPages.available(), so drawn tabs and hit areas
        // always come from the same layout.
        final List<Chip> chips = new ArrayList<>();
        int x = X;
        final String world = "World";
        // Width is the text width plus 12, which is 6px each side and matches the label drawn at x
        // + 6. A 30px label gives a 42px chip, and the next chip starts at 8 + 42 + 3 = 53.
        chips.add(new Chip(null, world, x, font.m_92895_(world) + 12));
        x += chips.get(0).w() + GAP;
        for (final MapPage page : MapPages.available()) {
            final String label = page.title().getString();
            chips.add(new Chip(page, label, x, font.m_92895_(label) + 12));
            // This must equal the width given to the chip just above, or tabs overlap or leave
            // gaps.
            x += font.m_92895_(label) + 12 + GAP;
        }
        return chips;
    }

    private PageTabs() {}

    /** Whether there is anything to switch between. With one entry there is no row to draw. */
    public static boolean any() {
        return !MapPages.available().isEmpty();
    }

    public static void render(final GuiGraphics g, final Font font, final int mx, final int my,
            final @Nullable MapPage active) {
        if (!any()) return;
        for (final Chip chip : layout(font)) {
            // Compared by identity. A null active page selects the World tab.
            final boolean selected = chip.page() == active;
            final boolean hover = mx >= chip.x() && mx < chip.x() + chip.w() && my >= Y && my < Y + HEIGHT;
            final int fill = selected ? (SolarisThemeUtils.C_ACCENT & 0xFFFFFF) | 0xCC000000
                    : hover ? SolarisThemeUtils.C_HEADER
                    : (SolarisThemeUtils.C_HEADER & 0xFFFFFF) | 0xB0000000;
            g.m_280509_(chip.x(), Y, chip.x() + chip.w(), Y + HEIGHT, fill);
            g.m_280637_(chip.x(), Y, chip.w(), HEIGHT,
                    selected ? SolarisThemeUtils.C_ACCENT : SolarisThemeUtils.C_BORDER);
            g.m_280056_(font, chip.label(), chip.x() + 6, Y + 3,
                    selected ? 0xFFFFFFFF : SolarisThemeUtils.C_TEXT, false);
        }
    }

    /**
     * Whether the click was this row's to handle.
     *
     * @param parent the screen that opened the current one, or {@code null} if it had none
     */
    public static boolean click(final double mx, final double my, final Font font,
            final @Nullable MapPage active, final @Nullable Screen parent) {
        // Only the band Y..Y+HEIGHT (4..17) belongs to the row. Anything else returns false so the
        // screen can handle it.
        if (!any() || my < Y || my >= Y + HEIGHT) return false;
        for (final Chip chip : layout(font)) {
            if (mx < chip.x() || mx >= chip.x() + chip.w()) continue;
            // A click on the tab already showing is consumed but changes nothing.
            if (chip.page() == active) return true;
            if (chip.page() == null) {
                // Open the chunk map through the API; if that is refused, go back to the parent.
                if (!SolarisAPI.openMap(parent)) Minecraft.m_91087_().m_91152_(parent);
            } else {
                Minecraft.m_91087_().m_91152_(new SolarisPageScreen(chip.page(), parent));
            }
            return true;
        }
        return false;
    }

    /**
     * @param page the page this tab opens, or {@code null} for the chunk map
     */
    private record Chip(@Nullable MapPage page, String label, int x, int w) {}
}
