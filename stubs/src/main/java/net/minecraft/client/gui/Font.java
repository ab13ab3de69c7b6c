// Stand-in for Minecraft's Font (stubs/): widths measured with the AWT font the PNGs are drawn in.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

import net.minecraft.client.GameRenderer;
import net.minecraft.network.chat.Component;

public class Font {
    /** Drawn at the window's scale. */
    static final java.awt.Font AWT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9 * GameRenderer.SCALE);
    private static final FontMetrics METRICS =
            new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(AWT);

    public int width(String text) {
        // Widths are measured with AWT here, so they differ from Minecraft's own glyph widths.
        return (int) Math.ceil(METRICS.stringWidth(text) / (double) GameRenderer.SCALE);
    }

    public int width(Component text) { return width(text.getString()); }

    /** The longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = text.length();
        while (end > 0 && width(text.substring(0, end)) > maxWidth) end--;
        return text.substring(0, end);
    }
}
