// Stand-in for Forge's ForgeHooksClient (stubs/): the camera angles event after each camera setup.
package net.minecraftforge.client;

import net.minecraft.client.Camera;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

public final class ForgeHooksClient {
    private ForgeHooksClient() {}

    public static void onCameraSetup(Camera camera, float partialTick) {
        ViewportEvent.ComputeCameraAngles event =
                new ViewportEvent.ComputeCameraAngles(camera, partialTick, camera.yRot(), camera.xRot(), camera.roll());
        MinecraftForge.EVENT_BUS.post(event);
        // The roll comes back unchanged, because this event has no roll setter.
        camera.setRotation(event.getYaw(), event.getPitch(), event.getRoll());
    }
}
