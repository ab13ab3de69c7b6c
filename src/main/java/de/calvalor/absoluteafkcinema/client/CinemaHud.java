/*
 * Draws the cinema overlay whenever the controller is active or still handing back the view.
 * Letterbox bars take their height from the config share times the controller's slide-in scale,
 * dev sessions add shot and track labels, and a black full-screen fill follows the controller's
 * fade alpha. A debug line is logged once per session, keyed on the session's start time.
 */
package de.calvalor.absoluteafkcinema.client;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinema;
import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;
import de.calvalor.absoluteafkcinema.client.shot.ShotFactory;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;

/**
 * Cinematic letterbox bars plus a transition fade, drawn over the game view.
 */
public final class CinemaHud {

    /**
     * Start time of the session already logged; -1 makes the first pass log.
     */
    private static long loggedFor = -1;

    private CinemaHud() {
    }

    public static void render(GuiGraphicsExtractor g, int width, int height) {
        CinemaController c = CinemaController.INSTANCE;
        if (!c.isShowing()) {
            return;
        }
        AbsoluteAfkCinemaConfig cfg = AbsoluteAfkCinemaConfig.INSTANCE;

        if (loggedFor != c.startedMs()) {
            loggedFor = c.startedMs();
            AbsoluteAfkCinema.LOGGER.debug("HUD pass reached: {}x{}, letterbox={}",
                    width, height, cfg.letterbox.get());
        }

        if (cfg.letterbox.get()) {
            // Example: height 480, letterboxHeight 0.1 and barScale 0.5 give 24-pixel bars at top
            // and bottom.
            int bar = (int) Math.round(height * cfg.letterboxHeight.get() * c.barScale());
            if (bar > 0) {
                g.fill(0, 0, width, bar, 0xFF000000);
                g.fill(0, height - bar, width, height, 0xFF000000);
            }
        }

        // Dev sessions show the shot and track names at the bottom.
        if (ShotFactory.DEV_CYCLE && c.isActive()) {
            String name = c.shotName();
            if (!name.isEmpty()) {
                Minecraft mc = Minecraft.getInstance();
                int bar = (int) Math.round(height * cfg.letterboxHeight.get() * c.barScale());
                // Labels sit inside the bottom bar, or 14 pixels above the bottom edge when the
                // bar is under 20 pixels.
                int y = height - Math.max(bar, 20) + 6;
                g.centeredText(mc.font, name.toUpperCase(Locale.ROOT), width / 2, y, 0xFFFFB347);
                String track = c.trackName();
                if (!track.isEmpty()) {
                    g.centeredText(mc.font, track, width / 2, y + 11, 0xFF98A2B3);
                }
            }
        }

        float fade = c.fadeAlpha();
        if (fade > 0.001f) {
            int alpha = Mth.clamp(Math.round(fade * 255), 0, 255);
            // Only alpha bits are set, so the colour is black; a fade of 0.5 rounds to alpha 128.
            g.fill(0, 0, width, height, (alpha << 24));
        }
    }
}
