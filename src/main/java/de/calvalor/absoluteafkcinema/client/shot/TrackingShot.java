/*
 * Fixes the camera once, at construction, ahead of the subject's current motion and off to one
 * side, then only turns it to follow the live focus while the zoom eases from 1.0 down to a random
 * value between 0.75 and 0.9.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Pure vantage choice: pick a spot ahead of the subject and watch it move
 * past. No camera movement at all, only the zoom easing.
 */
public final class TrackingShot extends Shot {

    private final Vec3 cameraPos;
    private final double zoom0;
    private final double zoom1;

    public TrackingShot(CinemaTarget target, RandomSource rng, long durationMs,
                        boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        Vec3 focus = target.focus(1.0F);
        Vec3 vel = target.velocity();
        double ahead = frameDistance() * rand(1.6, 2.4);
        // Below a velocity length of 0.001 the vector is too short to normalize reliably, so a
        // random horizontal heading is used instead.
        Vec3 forward = vel.lengthSqr() > 1.0e-6 ? vel.normalize()
                : CamMath.direction(rand(0.0, Math.PI * 2.0), 0.0);
        Vec3 side = CamMath.leftOf(forward).scale(frameDistance() * rand(0.8, 1.4)
                * (rng.nextBoolean() ? 1 : -1));
        this.cameraPos = focus.add(forward.scale(ahead)).add(side).add(0, rand(0.4, 1.8), 0);
        this.zoom0 = 1.0;
        this.zoom1 = rand(0.75, 0.9);
    }

    @Override
    protected CameraPose poseAt(double t, float pt) {
        Vec3 focus = target.focus(pt);
        // The position never changes after construction, so a subject that keeps moving passes the
        // camera and ends up watched from behind.
        return CameraPose.lookingAt(cameraPos, focus, 0.0F,
                zoom(CamMath.lerp(zoom0, zoom1, CamMath.smooth(t))));
    }

    @Override
    public String name() { return "tracking"; }
}
