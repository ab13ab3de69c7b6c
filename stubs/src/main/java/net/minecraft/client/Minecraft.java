// Stand-in for the Minecraft client (stubs/): its parts, and one tick of the game.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    public final MouseHandler mouseHandler;
    public final KeyboardHandler keyboardHandler;
    public final GameRenderer gameRenderer;
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager(soundManager);
    public Level level;
    public LocalPlayer player;
    private boolean windowActive = true;

    public Minecraft() {
        instance = this;
        gui = new Gui(this);
        mouseHandler = new MouseHandler(this);
        keyboardHandler = new KeyboardHandler(this);
        gameRenderer = new GameRenderer(this);
    }

    public static Minecraft getInstance() { return instance; }

    public SoundManager getSoundManager() { return soundManager; }
    public MusicManager getMusicManager() { return musicManager; }
    public boolean isWindowActive() { return windowActive; }
    public void setWindowActive(boolean active) { windowActive = active; }

    /** The player is the only entity the camera follows here. */
    public Entity getCameraEntity() { return player; }

    /** A pause screen pauses the (single-player) game. */
    public boolean isPaused() {
        // This stub pauses whenever a pause screen is open. Minecraft also needs a single-player
        // game that is not opened to LAN.
        Screen screen = gui.screen();
        return screen != null && screen.isPauseScreen();
    }

    /** One client tick: the world (unless paused), the game's own keys, then the sounds. */
    public void tick() {
        if (level != null && !isPaused()) level.tick();
        while (options.keyInventory.consumeClick()) {
            if (player != null && gui.screen() == null) gui.setScreen(new InventoryScreen(player));
        }
        soundManager.tick();
    }
}
