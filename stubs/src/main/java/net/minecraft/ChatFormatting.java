// Stand-in for Minecraft's ChatFormatting (stubs/): text styles, with the colour each one draws in.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY(0xFF555555), GRAY(0xFFAAAAAA), WHITE(0xFFFFFFFF), YELLOW(0xFFFFFF55), RED(0xFFFF5555);

    public final int color;

    ChatFormatting(int color) {
        this.color = color;
    }
}
