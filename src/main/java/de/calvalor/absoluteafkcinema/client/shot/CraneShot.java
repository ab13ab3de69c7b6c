package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A crane move on the roomiest side: usually rising and pulling back from the
 * target, sometimes descending toward it.
 */
public final class CraneShot extends Shot {
    private final double angle;
    private final double dist0;
    private final double dist1;
    private final double elev0;
    private final double elev1;
    private final double zoom0;
    private final double zoom1;

    public CraneShot(CinemaTarget target, RandomSource rng, long durationMs,
                     boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        // Mostly rise and pull back; occasionally descend toward the target.
        boolean swingIn = rng.nextDouble() < 0.35;

        double start = frameDistance();
        double near = start * rand(1.0, 1.3);
        double far = start * rand(2.4, 3.4);
        double low = Math.toRadians(rand(3, 10));
        double high = Math.toRadians(rand(38, 55));

        // Choose the side with room for the far, high end of the move and
        // shorten the move to fit it.
        double[] room = roomiestAngle(target.focus(1f), high, far, 6);
        this.angle = room[0];
        // The camera is kept to 85% of the free distance so it stops short of obstacles.
        double reach = Math.min(far, room[1] * 0.85);
        // The move must span at least 1.6 times the near distance to read as a crane. Otherwise
        // the shot is unusable.
        this.usable = reach > near * 1.6;

        // Rising goes from near and low to far and high; descending reverses it.
        this.dist0 = swingIn ? reach : near;
        this.dist1 = swingIn ? near : reach;
        this.elev0 = swingIn ? high : low;
        this.elev1 = swingIn ? low : high;
        // Widen the frame at the far end.
        this.zoom0 = swingIn ? 1.05 : 0.92;
        this.zoom1 = swingIn ? 0.92 : 1.05;
    }

    @Override
    protected CameraPose poseAt(double t, float pt) {
        double e = CamMath.smoother(t);
        Vec3 focus = this.target.focus(pt);
        Vec3 pos = focus.add(CamMath.direction(
                this.angle + e * 0.25, CamMath.lerp(this.elev0, this.elev1, e))
                .scale(CamMath.lerp(this.dist0, this.dist1, e)));
        return CameraPose.lookingAt(pos, focus, 0f,
                zoom(CamMath.lerp(this.zoom0, this.zoom1, e)));
    }

    @Override
    public String name() {
        // The name is derived from the chosen direction. It is "crane down" when elev0 >= elev1.
        return this.elev1 > this.elev0 ? "crane up" : "crane down";
    }
}
