// Stand-in for Minecraft's GuiGraphicsExtractor (stubs/): records the frame's fills and texts so that
// a frame can be checked, and draws them into an image (AWT) when a PNG is asked for.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.GameRenderer;
import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    /** One drawn thing: a fill when text is null. */
    public record Op(int x1, int y1, int x2, int y2, int color, String text, Rectangle clip) {
    }

    private final int width;
    private final int height;
    private final List<Op> ops = new ArrayList<>();
    private Rectangle clip;
    private List<Component> tooltip;
    private int tooltipX;
    private int tooltipY;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public List<Op> ops() { return ops; }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        ops.add(new Op(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, null, clip));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        // The shadow flag is ignored and every line is taken as 9 high, while Minecraft draws a
        // shadow when the flag is set.
        ops.add(new Op(x, y, x + font.width(text), y + 9, color, text, clip));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, text.colorOr(color), shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, text.colorOr(color));
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        // Each call replaces the clip here, while Minecraft keeps a stack of nested scissors, each
        // one cut to the one around it.
        clip = new Rectangle(x1, y1, x2 - x1, y2 - y1);
    }

    public void disableScissor() {
        // This drops all clipping at once, unlike Minecraft, which only pops the innermost
        // scissor.
        clip = null;
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltip = lines;
        tooltipX = x;
        tooltipY = y;
    }

    /** Draws the tooltip asked for this frame, over everything else. */
    public void flushTooltip() {
        if (tooltip == null) return;
        Font font = new Font();
        int w = 0;
        for (Component line : tooltip) w = Math.max(w, font.width(line));
        int x = Math.min(tooltipX + 12, width - w - 4);
        int y = Math.min(tooltipY - 12, height - tooltip.size() * 10 - 4);
        fill(x - 3, y - 3, x + w + 3, y + tooltip.size() * 10 + 1, 0xF0100010);
        for (Component line : tooltip) {
            text(font, line, x, y, 0xFFFFFFFF, true);
            y += 10;
        }
        tooltip = null;
    }

    public BufferedImage toImage() {
        int s = GameRenderer.SCALE;
        BufferedImage image = new BufferedImage(width * s, height * s, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFF4A6B3A, true)); // where the world would be
        g.fillRect(0, 0, width * s, height * s);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(Font.AWT);
        for (Op op : ops) {
            g.setClip(op.clip() == null ? null : new Rectangle(op.clip().x * s, op.clip().y * s, op.clip().width * s, op.clip().height * s));
            g.setColor(new Color(op.color(), true));
            if (op.text() == null) {
                g.fillRect(op.x1() * s, op.y1() * s, (op.x2() - op.x1()) * s, (op.y2() - op.y1()) * s);
            } else {
                g.drawString(op.text(), op.x1() * s, op.y1() * s + g.getFontMetrics().getAscent() - s);
            }
        }
        g.dispose();
        return image;
    }
}
