// Stand-in for Minecraft's KeyboardHandler (stubs/): key and character events from the window.
package net.minecraft.client;

import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    public static final int PRESS = 1;
    public static final int RELEASE = 0;
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(long window, int action, KeyEvent event) {
        // Releases and repeats are dropped here, unlike Minecraft, which also hands them on, for
        // instance to mark held keys as up.
        if (action != PRESS) return;
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.keyPressed(event);
        } else if (event.key() == 256) {
            minecraft.gui.setScreen(new PauseScreen());
        } else if (event.key() == 290) {
            minecraft.gui.hud.toggle();
        } else {
            for (KeyMapping mapping : minecraft.options.keyMappings) {
                if (mapping.matches(event)) mapping.click();
            }
        }
    }

    public void charTyped(long window, char c) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.charTyped(c);
    }
}
