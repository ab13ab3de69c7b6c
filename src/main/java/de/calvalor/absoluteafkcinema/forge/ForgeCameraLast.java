/*
 * Overwrites the camera's yaw and pitch with the cinematic values whenever the camera is a
 * CinemaCamera and its pose applies for the current partial tick.
 */
package de.calvalor.absoluteafkcinema.forge;

import de.calvalor.absoluteafkcinema.client.CinemaCamera;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Re-applies the cinematic pose during the final camera angle event. */
@Mod.EventBusSubscriber(modid = "absoluteafkcinema", value = Dist.CLIENT)
public final class ForgeCameraLast {
    private ForgeCameraLast() {}

    /**
     * LOWEST priority runs this after other listeners, so the angles it sets are the final ones.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (event.getCamera() instanceof CinemaCamera camera) {
            // A false result leaves the event's angles untouched.
            if (!camera.absoluteafkcinema$applyPose((float) event.getPartialTick())) return;
            event.setYaw(camera.absoluteafkcinema$yaw());
            event.setPitch(camera.absoluteafkcinema$pitch());
        }
    }
}
