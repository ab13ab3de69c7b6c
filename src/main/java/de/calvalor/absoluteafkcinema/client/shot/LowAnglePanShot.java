/*
 * Slides a low camera sideways past the target while it looks up. The field initializers pick a
 * random horizontal direction, its left vector and a distance, and the constructor adds the slide
 * amount, height and roll. poseAt places the camera at that distance from the target's base, moves
 * it from -slide to +slide along the side vector and aims slightly above the focus.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Low camera near the ground that slides sideways past the target while looking up at it.
 */
public final class LowAnglePanShot extends Shot {
    /**
     * Java runs field initializers after the super constructor returns, so these calls to rand and
     * frameDistance can rely on state the superclass sets.
     */
    private final Vec3 dir = CamMath.direction(rand(0, Math.PI * 2), 0.0);
    private final Vec3 side = CamMath.leftOf(dir);
    private final double dist = frameDistance() * rand(1.0, 1.4), slide;
    private final double height;
    private final double roll0;
    private final double roll1;

    public LowAnglePanShot(CinemaTarget target, RandomSource rng, long durationMs, boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        this.slide = frameDistance() * rand(0.5, 0.9) * (rng.nextBoolean() ? 1 : -1);
        this.height = rand(0.35, 0.7);
        this.roll0 = rand(-4.0, 4.0);
        // roll1 stays within 3 of roll0, e.g. roll0 2.0 and an offset of -1.5 give roll1 0.5.
        this.roll1 = roll0 + rand(-3.0, 3.0);
    }

    @Override
    protected CameraPose poseAt(double t, float partialTick) {
        double s = CamMath.smoother(t);
        Vec3 base = target.base(partialTick);
        Vec3 focus = target.focus(partialTick);
        // height is added to the base, not the focus, so the camera stays 0.35 to 0.7 above the
        // target's feet while looking up at it.
        Vec3 pos = base.add(dir.scale(dist)).add(side.scale(CamMath.lerp(-slide, slide, s))).add(0, height, 0);
        Vec3 look = focus.add(0, target.size() * 0.1, 0);
        return CameraPose.lookingAt(pos, look, roll(CamMath.lerp(roll0, roll1, s)), zoom(zoomIn(s)));
    }

    /** Slight zoom-in over the shot. */
    private double zoomIn(double s) { return CamMath.lerp(1.0, 0.94, s); }

    @Override public String name() { return "low-angle pan"; }
}
