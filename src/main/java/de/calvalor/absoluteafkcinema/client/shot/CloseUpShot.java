/*
 * Frames the target's close-up focus from a short distance that grows with the target's size and
 * the distance scale. It drifts up to 18 degrees in yaw with a fixed small roll, while the zoom
 * tightens by 10 to 22 percent. The start yaw is within 50 degrees of the target's facing when
 * lookDirection returns one, and anywhere around the target otherwise.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A close-up on the target's close-up focus, drifting slightly around it while
 * the zoom tightens.
 */
public final class CloseUpShot extends Shot {
    private final double angle0;
    private final double angle1;
    private final double elev;
    private final double dist;
    private final double zoom0;
    private final double zoom1;
    private final double roll;

    public CloseUpShot(CinemaTarget target, RandomSource rng, long durationMs,
                       boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        // Sizes below 0.6 are counted as 0.6.
        double size = Math.max(0.6, target.size());
        // Start near the direction the target faces, when it has one.
        Vec3 facing = target.lookDirection(1f);
        this.angle0 = facing != null
                ? CamMath.angleOf(facing) + Math.toRadians(rand(-50, 50))
                : rand(0, Math.PI * 2);
        this.angle1 = this.angle0 + Math.toRadians(rand(-18, 18));
        this.elev = Math.toRadians(rand(-5, 12));
        // With size 2.0 and scale 1.0 this is max(1.7, 2.6) = 2.6; small targets stay at 1.7 times
        // the scale. No free-space probe limits this distance.
        this.dist = Math.max(1.7, size * 1.3) * distanceScale;
        this.zoom0 = rand(0.80, 0.90);
        this.zoom1 = this.zoom0 * rand(0.78, 0.90); // tighter as it goes
        this.roll = rand(-2.5, 2.5);
    }

    @Override
    protected CameraPose poseAt(double t, float pt) {
        double e = CamMath.smoother(t);
        Vec3 focus = this.target.closeUpFocus(pt);
        Vec3 pos = focus.add(CamMath.direction(
                CamMath.lerp(this.angle0, this.angle1, e), this.elev).scale(this.dist));
        return CameraPose.lookingAt(pos, focus, roll(this.roll),
                zoom(CamMath.lerp(this.zoom0, this.zoom1, e)));
    }

    @Override
    public String name() {
        return "close-up";
    }
}
