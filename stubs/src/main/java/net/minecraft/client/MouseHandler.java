// Stand-in for Minecraft's MouseHandler (stubs/): cursor position, buttons and wheel from the window.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int held = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() { return xpos; }
    public double ypos() { return ypos; }
    /**
     * GUI coordinates come from a fixed scale here, not from the window's current GUI scale as in
     * Minecraft.
     */
    public double guiX() { return xpos / GameRenderer.SCALE; }
    public double guiY() { return ypos / GameRenderer.SCALE; }

    /** The cursor moved to window coordinates; with a button held, the open screen gets a drag. */
    public void onMove(long window, double x, double y) {
        double dx = (x - xpos) / GameRenderer.SCALE;
        double dy = (y - ypos) / GameRenderer.SCALE;
        xpos = x;
        ypos = y;
        Screen screen = minecraft.gui.screen();
        if (held >= 0 && screen != null) screen.mouseDragged(new MouseButtonEvent(guiX(), guiY(), held), dx, dy);
    }

    public void onButton(long window, int button, int action, int modifiers) {
        Screen screen = minecraft.gui.screen();
        MouseButtonEvent event = new MouseButtonEvent(guiX(), guiY(), button);
        held = action == KeyboardHandler.PRESS ? button : -1;
        // Without a screen open, the button is dropped here; Minecraft would use it for the game's
        // own actions.
        if (screen == null) return;
        if (action == KeyboardHandler.PRESS) {
            screen.mouseClicked(event, false);
        } else {
            screen.mouseReleased(event);
        }
    }

    public void onScroll(long window, double horizontal, double vertical) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.mouseScrolled(guiX(), guiY(), horizontal, vertical);
    }
}
