// Stand-in (host stub) for Minecraft's GuiGraphics: paints fills, outlines, text, items (as small squares)
// and tooltips into a BufferedImage, honouring scissor rectangles. The text and tooltip lines drawn are kept
// so a run can read them.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final BufferedImage image;
    private final Graphics2D g;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<String> texts = new ArrayList<>();
    private final List<String> tooltip = new ArrayList<>();

    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setFont(Font.AWT);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    /** guiWidth */
    public int m_280182_() {
        return image.getWidth();
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** renderOutline */
    public void m_280637_(int x, int y, int width, int height, int argb) {
        m_280509_(x, y, x + width, y + 1, argb);
        m_280509_(x, y + height - 1, x + width, y + height, argb);
        m_280509_(x, y + 1, x + 1, y + height - 1, argb);
        m_280509_(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    /** drawString; returns the x after the text. Colours without alpha are drawn opaque. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        texts.add(text);
        if (shadow) {
            g.setColor(new Color((color & 0xFCFCFC) >> 2 | color & 0xFF000000, true));
            g.drawString(text, x + 1, y + 8);
        }
        g.setColor(new Color(color, true));
        g.drawString(text, x, y + 7);
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    /** drawCenteredString */
    public void m_280137_(Font font, String text, int centreX, int y, int color) {
        m_280056_(font, text, centreX - font.m_92895_(text) / 2, y, color, true);
    }

    /** drawCenteredString(Component) */
    public void m_280653_(Font font, Component text, int centreX, int y, int color) {
        m_280137_(font, text.getString(), centreX, y, color);
    }

    /** renderItem: a small square coloured after the item's id. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        m_280509_(x + 2, y + 2, x + 14, y + 14, 0xFF000000 | stack.m_41720_().id().hashCode() & 0xFFFFFF);
    }

    /** enableScissor */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        if (!scissors.isEmpty()) r = r.intersection(scissors.peek());
        scissors.push(r);
        g.setClip(r);
    }

    /** disableScissor */
    public void m_280618_() {
        scissors.pop();
        g.setClip(scissors.peek());
    }

    /** renderComponentTooltip */
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        int w = 0;
        for (Component line : lines) {
            w = Math.max(w, font.m_92895_(line.getString()));
            tooltip.add(line.getString());
        }
        int left = x + 12, top = y - 12;
        m_280509_(left - 3, top - 3, left + w + 3, top + lines.size() * 10 + 1, 0xF0100010);
        m_280637_(left - 3, top - 3, w + 6, lines.size() * 10 + 4, 0x505000FF);
        for (int i = 0; i < lines.size(); i++) m_280056_(font, lines.get(i).getString(), left, top + i * 10, 0xFFFFFFFF, true);
    }

    /** Host: the painted picture. */
    public BufferedImage image() {
        return image;
    }

    /** Host: every text drawn so far, in order. */
    public List<String> texts() {
        return texts;
    }

    /** Host: the lines of every tooltip drawn so far. */
    public List<String> tooltip() {
        return tooltip;
    }
}
