/*
 * Places the camera on a random horizontal side of the target at a fixed offset and a height of
 * 0.8 to 2.6 blocks. It slides the camera along the horizontal line perpendicular to that side,
 * from one end to the other, while looking at the focus. The pass is centred on the closest point,
 * so the camera travels halfLength before and after it.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A sideways pass: the camera glides along a straight line past the target at a
 * fixed offset and height, always looking at it.
 */
public final class FlyByShot extends Shot {
    private final Vec3 dir;
    private final Vec3 travel;
    private final double closest;
    private final double halfLength;
    private final double height;

    public FlyByShot(CinemaTarget target, RandomSource rng, long durationMs,
                     boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        this.dir = CamMath.direction(rand(0, Math.PI * 2), 0); // approach side
        // The random sign picks which way along the line the camera travels.
        this.travel = CamMath.leftOf(this.dir).scale(rng.nextBoolean() ? 1 : -1);
        this.closest = frameDistance() * rand(1.0, 1.5);
        this.halfLength = frameDistance() * rand(1.8, 2.6);
        this.height = rand(0.8, 2.6);
    }

    @Override
    protected CameraPose poseAt(double t, float pt) {
        // Weighting linear time at 85% keeps the speed close to constant, and the smoothed 15%
        // slightly softens the ends.
        double e = 0.15 * CamMath.smooth(t) + 0.85 * t; // near-constant travel speed
        Vec3 focus = this.target.focus(pt);
        Vec3 pos = focus.add(this.dir.scale(this.closest))
                .add(this.travel.scale(CamMath.lerp(-this.halfLength, this.halfLength, e)))
                .add(0, this.height, 0);
        return CameraPose.lookingAt(pos, focus, roll(0f), zoom(1.0));
    }

    @Override
    public String name() {
        return "fly-by";
    }
}
