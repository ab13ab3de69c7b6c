/*
 * Orbits the focus along an arc: the constructor picks a random start angle, a 55 to 115 degree
 * sweep in a random direction and independent start and end elevations, then shrinks the radius to
 * the clear space along that arc. poseAt moves angle and elevation together by eased progress at
 * that fixed radius, always aimed at the focus.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** Arc around the target at a fixed radius, with changing elevation. */
public final class OrbitShot extends Shot {
    private final double radius;
    /**
     * This initializer runs after super() returns and before the constructor body, so angle1 can
     * be built on it there.
     */
    private final double angle0 = rand(0, Math.PI * 2);
    private final double angle1;
    private final double elev0, elev1;
    private final double zoom0, zoom1;

    public OrbitShot(CinemaTarget target, RandomSource rng, long durationMs, boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        double sweep = Math.toRadians(rand(55.0, 115.0)) * (rng.nextBoolean() ? 1 : -1);
        this.angle1 = angle0 + sweep;
        this.elev0 = Math.toRadians(rand(6.0, 30.0));
        this.elev1 = Math.toRadians(rand(6.0, 30.0));
        // Clear radius: the camera sweeps elevation too, so probe along its path at each step.
        double wanted = frameDistance() * rand(0.9, 1.35);
        Vec3 focus = target.focus(1f);
        double free = wanted;
        // Five probes run at f = 0, 0.25, 0.5, 0.75 and 1.0; 0.25 is exact in binary, so the sum
        // reaches 1.0 exactly and the arc's end is tested.
        for (double f = 0.0; f <= 1.0; f += 0.25) {
            Vec3 dir = CamMath.direction(CamMath.lerp(angle0, angle1, f), CamMath.lerp(elev0, elev1, f));
            free = Math.min(free, freeAlong(focus, dir, wanted));
        }
        // Example: wanted 5 and a smallest clear distance of 4 give radius 3.4; with frameDistance
        // 5 the shot needs a radius above 3.0, so it stays usable.
        this.radius = Math.min(wanted, free * 0.85);
        this.usable = radius > frameDistance() * 0.6;
        this.zoom0 = rand(0.95, 1.05);
        // The factor is at most 1, so zoom1 never exceeds zoom0.
        this.zoom1 = zoom0 * rand(0.86, 1.0);
    }

    @Override
    protected CameraPose poseAt(double t, float partialTick) {
        double s = CamMath.smoother(t);
        double angle = CamMath.lerp(angle0, angle1, s);
        double elev = CamMath.lerp(elev0, elev1, s);
        Vec3 focus = target.focus(partialTick);
        Vec3 pos = focus.add(CamMath.direction(angle, elev).scale(radius));
        return CameraPose.lookingAt(pos, focus, 0f, zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override public String name() { return "orbit"; }
}
