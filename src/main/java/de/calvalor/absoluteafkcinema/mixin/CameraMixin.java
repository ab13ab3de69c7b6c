/*
 * Makes the cinema pose override the camera each frame: after the game's own setup has placed the
 * camera, applyPose asks CinemaController for a pose and, when one comes back, overwrites position
 * and rotation and records the yaw and pitch for the CinemaCamera getters. A null pose leaves the
 * game's placement as it is and the recorded angles unchanged.
 */
package de.calvalor.absoluteafkcinema.mixin;

import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.CinemaCamera;
import de.calvalor.absoluteafkcinema.client.CinemaController;
import de.calvalor.absoluteafkcinema.client.ClientHooks;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into Camera so the cinema pose replaces the game's own camera every frame.
 */
@Mixin(Camera.class)
public abstract class CameraMixin implements CinemaCamera {
    /**
     * Yaw last written by applyPose; on frames with no pose it still holds the previous pose's
     * value, and 0 before any pose was applied.
     */
    private float absoluteafkcinema$yaw;
    private float absoluteafkcinema$pitch;

    @Shadow
    protected abstract void setPosition(Vec3 position);

    @Shadow
    public abstract void setRotation(float yRot, float xRot, float roll);

    // TAIL: the game has placed the camera; the pose overrides it for this frame.
    @Inject(method = "setup", at = @At("TAIL"))
    private void absoluteafkcinema$afterSetup(Level level, Entity entity, boolean detached, boolean mirror,
                                              float partialTick, CallbackInfo callbackInfo) {
        // The result is ignored here; other callers of the CinemaCamera interface can use it to
        // learn whether a pose took effect.
        absoluteafkcinema$applyPose(partialTick);
    }

    @Override
    public boolean absoluteafkcinema$applyPose(float partialTick) {
        CameraPose pose = CinemaController.INSTANCE.poseForFrame(partialTick, (Camera) (Object) this);
        // No pose means the cinema is not steering this frame, so the caller is told nothing was
        // applied.
        if (pose == null) {
            return false;
        }
        setPosition(pose.pos());
        // Roll comes from ClientHooks, not from the pose, which carries only position, yaw and
        // pitch.
        setRotation(pose.yaw(), pose.pitch(), ClientHooks.roll());
        absoluteafkcinema$yaw = pose.yaw();
        absoluteafkcinema$pitch = pose.pitch();
        return true;
    }

    @Override
    public float absoluteafkcinema$yaw() {
        return absoluteafkcinema$yaw;
    }

    @Override
    public float absoluteafkcinema$pitch() {
        return absoluteafkcinema$pitch;
    }
}
