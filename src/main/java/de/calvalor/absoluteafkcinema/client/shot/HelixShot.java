/*
 * Builds a spiral camera move: the constructor takes a start yaw with the most room around the
 * focus, then random start and end values for distance, elevation and zoom. poseAt blends each
 * value from start to end by the eased progress s while reading the focus again every frame.
 * Distance shrinks while elevation climbs, so the camera winds inward and upward around a possibly
 * moving target.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** Spiral around the focus, closing in while the camera climbs from a low to a high angle. */
public final class HelixShot extends Shot {
    private final double angle0;
    private final double sweep;
    private final double dist0, dist1, elev0, elev1, zoom0, zoom1;

    public HelixShot(CinemaTarget target, RandomSource rng, long durationMs, boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        double base = frameDistance();
        double wide = base * rand(2.2, 3.0);
        double elevHigh = Math.toRadians(rand(42.0, 62.0));
        // room[0] becomes the start yaw and room[1] a clear distance; the wide radius is capped at
        // 85 percent of it, so cramped surroundings shrink dist0.
        double[] room = roomiestAngle(target.focus(1), Math.toRadians(20.0), wide, 6);
        this.angle0 = room[0];
        wide = Math.min(wide, room[1] * 0.85);
        this.dist0 = wide;
        // The close radius never drops below 1.1 times the frame distance, e.g. base 4 and wide
        // capped to 5 give dist1 at least 4.4; 5 is not above 4.4 * 1.4 = 6.16, so the shot is
        // marked unusable.
        this.dist1 = Math.max(base * 1.1, wide * rand(0.45, 0.6));
        this.usable = dist0 > dist1 * 1.4;
        // The random sign picks clockwise or counter-clockwise, and the 260 to 420 degree sweep
        // can be more than one full turn.
        this.sweep = Math.toRadians(rand(260.0, 420.0)) * (rng.nextBoolean() ? 1 : -1);
        this.elev0 = Math.toRadians(rand(4.0, 14.0));
        this.elev1 = elevHigh;
        this.zoom0 = rand(1.0, 1.08);
        this.zoom1 = rand(0.78, 0.9);
    }

    @Override
    protected CameraPose poseAt(double t, float partialTick) {
        double s = CamMath.smoother(t);
        Vec3 focus = target.focus(partialTick);
        Vec3 dir = CamMath.direction(angle0 + sweep * s, CamMath.lerp(elev0, elev1, s));
        Vec3 pos = focus.add(dir.scale(CamMath.lerp(dist0, dist1, s)));
        // The roll input is 0 at s 0, peaks at 2.5 at s 0.5 where sin is 1, and returns to 0 at s
        // 1.
        return CameraPose.lookingAt(pos, focus, roll(Math.sin(s * Math.PI) * 2.5), zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override
    public String name() { return "helix"; }
}
