package de.calvalor.absoluteafkcinema.client;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;
import de.calvalor.absoluteafkcinema.client.screen.AfkCinemaSettingsScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

/**
 * Client tick, input and camera handling behind the client event handlers.
 */
public final class ClientHooks {

    private ClientHooks() {
    }

    /** Called once per client tick. */
    public static void onClientTick(Minecraft mc) {
        IdleTracker.pollMouse(mc);

        // The settings key opens the menu when no screen is open, stopping the cinema first.
        boolean settings = false;
        // Drains every queued click so a backlog can't open the menu twice.
        while (ClientSetup.SETTINGS_KEY.consumeClick()) {
            settings = true;
        }
        // Pressed while a screen is open, the click is consumed and dropped.
        if (settings && mc.gui.screen() == null) {
            CinemaController.INSTANCE.stop();
            mc.gui.setScreen(new AfkCinemaSettingsScreen(null));
            // Returning skips the controller tick this frame so the stop isn't undone.
            return;
        }

        boolean toggle = false;
        while (ClientSetup.TOGGLE_KEY.consumeClick()) {
            toggle = true;
        }
        // Without a player the toggle press is discarded.
        if (toggle && mc.player != null) {
            CinemaController.INSTANCE.toggle();
            return;
        }

        CinemaController.INSTANCE.tick();
    }

    /** Key events reset the idle timer, except for the cinema's own keybinds. */
    public static void onKey(KeyEvent event, int action) {
        // The skip-track key only changes the music; it doesn't count as input.
        if (ClientSetup.NEXT_TRACK_KEY.matches(event)) {
            // Only the press itself skips; repeats and releases are swallowed too, so holding the
            // key skips once and never resets idle.
            if (action == GLFW.GLFW_PRESS) {
                CinemaController.INSTANCE.skipTrack();
            }
            return;
        }
        // The cinema's own action keybinds are not player input — pressing the
        // toggle/settings key must not immediately kick the cinema off.
        if (ClientSetup.TOGGLE_KEY.matches(event) || ClientSetup.SETTINGS_KEY.matches(event)) {
            return;
        }
        IdleTracker.touch();
    }

    /** Mouse button/scroll events reset the idle timer. */
    public static void onMouseInput() {
        IdleTracker.touch();
    }

    /** The camera's zoom multiplier for this frame (1.0 = normal FOV). */
    public static double fovScale() {
        CameraPose pose = CinemaController.INSTANCE.lastPose();
        return ((pose != null) && CinemaController.INSTANCE.isShowing())
                ? Mth.clamp(pose.fovScale(), 0.2F, 1.8F)
                : 1.0D;
    }

    /** The camera's roll for this frame (0 = level). */
    public static float roll() {
        CameraPose pose = CinemaController.INSTANCE.lastPose();
        return ((pose != null) && CinemaController.INSTANCE.isShowing()) ? pose.roll() : 0.0F;
    }

    /** Whether chat should be hidden this frame. */
    public static boolean hideChat() {
        return CinemaController.INSTANCE.isShowing() && AbsoluteAfkCinemaConfig.INSTANCE.hideChat.get();
    }
}
