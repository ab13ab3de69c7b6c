package de.calvalor.absoluteafkcinema.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

/** Client-side setup: keybinds. */
public final class ClientSetup {

    /** Keybind category shown in Minecraft's Controls screen. */
    public static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("absoluteafkcinema", "main"));

    /** Default A: toggles the cinema manually. */
    public static final KeyMapping TOGGLE_KEY = new KeyMapping(
            "key.absoluteafkcinema.toggle", InputConstants.Type.KEYBOARD, GLFW.GLFW_KEY_A, CATEGORY);

    /** Default B: opens the cinema settings menu. */
    public static final KeyMapping SETTINGS_KEY = new KeyMapping(
            "key.absoluteafkcinema.settings", InputConstants.Type.KEYBOARD, GLFW.GLFW_KEY_B, CATEGORY);

    /** Default C: skips to a new soundtrack while the music plays (see {@link CinemaMusic#skip}). */
    public static final KeyMapping NEXT_TRACK_KEY = new KeyMapping(
            "key.absoluteafkcinema.nextTrack", InputConstants.Type.KEYBOARD, GLFW.GLFW_KEY_C, CATEGORY);

    /**
     * Holds only static keybinds; it is never instantiated.
     */
    private ClientSetup() {
    }

    /** Forces this class to load so the keybinds above are created. */
    public static void init() {
        // Registration happens via the static initializers above.
    }
}
