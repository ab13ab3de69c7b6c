/*
 * Starts near the focus and retreats along the roomiest direction found at the middle elevation,
 * while elevation rises, yaw turns by twist and zoom moves from about 0.6 to about 1.1. Position
 * follows an accelerating progress curve, while zoom follows a separate smoothed curve of t.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** Starts close and pulls far away, rising and turning, to reveal the surroundings. */
public final class PullAwayShot extends Shot {
    private final double angle, dist0, dist1, elev0, elev1, zoom0, zoom1, twist;

    public PullAwayShot(CinemaTarget target, RandomSource rng, long durationMs, boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        double base = frameDistance();
        this.dist0 = base * rand(0.8, 1.1);
        this.elev0 = Math.toRadians(rand(4.0, 12.0));
        this.elev1 = Math.toRadians(rand(22.0, 40.0));
        double wanted = base * rand(6.0, 10.0);
        // The clear direction is probed at the average of the two elevations with 10 passed
        // through; room[1] caps dist1, and usable needs dist1 above 2.5 times dist0, e.g. dist0 4
        // requires dist1 above 10.
        double[] room = roomiestAngle(target.focus(1), (elev0 + elev1) * 0.5, wanted, 10);
        this.angle = room[0];
        this.dist1 = Math.min(wanted, room[1] * 0.85);
        this.usable = dist1 > dist0 * 2.5;
        this.zoom0 = rand(0.55, 0.7);
        this.zoom1 = rand(1.0, 1.15);
        this.twist = Math.toRadians(rand(-25.0, 25.0));
    }

    @Override
    protected CameraPose poseAt(double t, float partialTick) {
        // The 30 percent linear share keeps the camera moving at the very start even where easeIn
        // is flat.
        double s = CamMath.easeIn(t) * 0.7 + t * 0.3;    // accelerating reveal
        Vec3 focus = target.focus(partialTick);
        double dist = CamMath.lerp(dist0, dist1, s);
        Vec3 pos = focus.add(CamMath.direction(angle + twist * s, CamMath.lerp(elev0, elev1, s)).scale(dist));
        return CameraPose.lookingAt(pos, focus, 0f, zoom(CamMath.lerp(zoom0, zoom1, CamMath.smooth(t))));
    }

    @Override public String name() { return "pull-away"; }
}
