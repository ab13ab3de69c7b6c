// Stand-in for Minecraft's GameRenderer (stubs/): one frame sets the camera up, works out the fov and
// draws the GUI layer. The 3D world is not rendered.
package net.minecraft.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import net.minecraftforge.client.ForgeHooksClient;

public class GameRenderer {
    /** The GUI is 480 x 270; the window is twice that. */
    public static final int WIDTH = 480;
    public static final int HEIGHT = 270;
    public static final int SCALE = 2;

    private final Minecraft minecraft;
    private final Camera camera = new Camera();
    private float fov;
    private GuiGraphicsExtractor lastFrame;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() { return camera; }
    public float lastFov() { return fov; }
    public GuiGraphicsExtractor lastFrame() { return lastFrame; }

    public void render(float partialTick) {
        if (minecraft.level != null && minecraft.getCameraEntity() != null) {
            CameraType type = minecraft.options.getCameraType();
            camera.setup(minecraft.level, minecraft.getCameraEntity(), !type.isFirstPerson(),
                    type == CameraType.THIRD_PERSON_FRONT, partialTick);
            ForgeHooksClient.onCameraSetup(camera, partialTick);
            fov = getFov(camera, partialTick, true);
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(WIDTH, HEIGHT);
        minecraft.gui.extractRenderState(graphics, new DeltaTracker(partialTick));
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            int mx = (int) minecraft.mouseHandler.guiX();
            int my = (int) minecraft.mouseHandler.guiY();
            screen.extractBackground(graphics, mx, my, partialTick);
            screen.extractRenderState(graphics, mx, my, partialTick);
        }
        graphics.flushTooltip();
        lastFrame = graphics;
    }

    private float getFov(Camera camera, float partialTick, boolean useFovSetting) {
        // Returns the fov option unchanged; Minecraft's GameRenderer also scales it by the fov
        // modifier and narrows it under water or lava.
        return useFovSetting ? minecraft.options.fov().get() : 70.0F;
    }
}
