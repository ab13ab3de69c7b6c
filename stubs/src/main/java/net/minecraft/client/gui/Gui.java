// Stand-in for Minecraft's Gui (stubs/): the HUD, the chat and the open screen.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.GameRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Gui {
    private static final Logger LOGGER = LoggerFactory.getLogger("Chat");

    /** The F1 switch: whether the HUD is hidden. */
    public static final class Hud {
        private boolean hidden;

        public boolean isHidden() { return hidden; }
        public void toggle() { hidden = !hidden; }
    }

    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private final List<Component> chat = new ArrayList<>();
    private Screen screen;
    private boolean chatDrawn;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() { return screen; }

    /** Closes the open screen and opens the given one (null for none). */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(minecraft, GameRenderer.WIDTH, GameRenderer.HEIGHT);
    }

    public void addChat(Component message) {
        chat.add(message);
        LOGGER.info("[CHAT] {}", message.getString());
    }

    /** Whether the last frame drew the chat. */
    public boolean chatDrawn() { return chatDrawn; }

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        chatDrawn = false;
        if (hud.isHidden()) return;
        // The hotbar.
        graphics.fill(GameRenderer.WIDTH / 2 - 91, GameRenderer.HEIGHT - 22, GameRenderer.WIDTH / 2 + 91, GameRenderer.HEIGHT, 0x90000000);
        extractChat(graphics, deltaTracker);
    }

    public void extractChat(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        chatDrawn = true;
        int y = GameRenderer.HEIGHT - 40;
        // Only the newest five lines show here, with no fading; Minecraft's chat shows more lines
        // and hides old ones.
        for (int i = chat.size() - 1; i >= Math.max(0, chat.size() - 5); i--, y -= 9) {
            graphics.text(minecraft.font, chat.get(i), 4, y, 0xFFFFFFFF, true);
        }
    }
}
