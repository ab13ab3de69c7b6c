package de.calvalor.absoluteafkcinema.client;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Util;

/** Idle detection — mouse movement, clicks, scrolling and key presses all reset it. */
public final class IdleTracker {

    private static long lastInputMs = Util.getMillis();
    /**
     * NaN marks no sample yet, so the first poll records the position without counting it as
     * input.
     */
    private static double lastMouseX = Double.NaN;
    private static double lastMouseY = Double.NaN;

    private IdleTracker() {
    }

    /** Records player input and tells the cinema controller about it. */
    public static void touch() {
        lastInputMs = Util.getMillis();
        CinemaController.INSTANCE.onInput();
    }

    public static long idleMillis() {
        return Util.getMillis() - lastInputMs;
    }

    /**
     * Called once per client tick: polls the raw mouse position and counts any
     * change as input. While a screen is open that the cinema can't run behind,
     * the idle timer is held at zero.
     */
    public static void pollMouse(Minecraft mc) {
        double x = mc.mouseHandler.xpos();
        double y = mc.mouseHandler.ypos();

        // The first reading is a baseline, not movement.
        if (Double.isNaN(lastMouseX)) {
            lastMouseX = x;
            lastMouseY = y;
            return;
        }
        if (x != lastMouseX || y != lastMouseY) {
            lastMouseX = x;
            lastMouseY = y;
            touch();
        }
        // Re-stamped each tick without calling onInput, so the idle time stays near zero but the
        // controller isn't told of input.
        if (mc.gui.screen() != null && !CinemaController.canRunBehind(mc.gui.screen())) {
            lastInputMs = Util.getMillis();
        }
    }
}
