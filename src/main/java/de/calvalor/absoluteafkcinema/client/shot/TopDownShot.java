/*
 * Puts the camera high above the subject, slightly off the vertical, and swings that offset
 * through 25 to 60 degrees of yaw while the zoom eases in or out. The constructor measures the
 * open space straight up to cap the height, and flags the shot unusable when the cap leaves too
 * little. poseAt recomputes the position from the live focus each frame.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A near-vertical view from above that turns slowly around the subject while
 * the zoom either pushes in or opens out.
 */
public final class TopDownShot extends Shot {

    private final double angle0;
    private final double angle1;
    private final double offset; // keep the camera off the exact vertical, or yaw is undefined
    private final double height;
    private final double zoom0;
    private final double zoom1;

    public TopDownShot(CinemaTarget target, RandomSource rng, long durationMs,
                       boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        this.angle0 = rand(0.0, Math.PI * 2.0);
        this.angle1 = angle0 + Math.toRadians(rand(25.0, 60.0)) * (rng.nextBoolean() ? 1 : -1);
        this.offset = frameDistance() * rand(0.35, 0.7);

        double wanted = frameDistance() * rand(2.5, 4.0);
        double free = freeAlong(target.focus(1.0F), new Vec3(0, 1, 0), wanted);
        // Stays 15% under the measured clear space: with frameDistance 4, wanted 12 and 10 free,
        // height is 8.5, above the 6.0 needed for usable.
        this.height = Math.min(wanted, free * 0.85);
        this.usable = height > frameDistance() * 1.5;

        // Pushing in is chosen with probability 0.7; otherwise the two zoom ranges swap, so the
        // shot opens out.
        boolean in = rng.nextDouble() < 0.7;
        this.zoom0 = in ? rand(1.0, 1.1) : rand(0.5, 0.6);
        this.zoom1 = in ? rand(0.5, 0.65) : rand(1.0, 1.1);
    }

    @Override
    protected CameraPose poseAt(double t, float pt) {
        double s = CamMath.smoother(t);
        Vec3 focus = target.focus(pt);
        Vec3 pos = focus.add(CamMath.direction(CamMath.lerp(angle0, angle1, s), 0).scale(offset))
                .add(0, height, 0);
        return CameraPose.lookingAt(pos, focus, 0.0F, zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override
    public String name() { return "top-down"; }
}
