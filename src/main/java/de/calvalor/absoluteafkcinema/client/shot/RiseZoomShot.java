/*
 * Orbits the target at a fixed distance while the elevation climbs from near level to steep and
 * the zoom value drops. The constructor limits the distance so that the rays at both the start and
 * end elevations stay clear.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Starts low and rises steeply over the target while turning slightly and
 * changing the zoom.
 */
public final class RiseZoomShot extends Shot {
    private final double angle;
    private final double dist;
    /**
     * Field initializers run after the super call, so rng is already set here.
     */
    private final double elev0 = Math.toRadians(rand(2.0, 10.0));
    private final double elev1 = Math.toRadians(rand(45.0, 65.0));
    private final double zoom0;
    private final double zoom1;

    public RiseZoomShot(CinemaTarget target, RandomSource rng, long durationMs,
                        boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        double wanted = frameDistance() * rand(1.60, 2.40);
        double[] room = roomiestAngle(target.focus(1f), elev1, wanted, 6);
        angle = room[0];
        // roomiestAngle checks the final elevation and this call the starting one; the smaller
        // limits the distance. With base 3.8, wanted 7.6 and free 6.0, dist is 5.1, which passes.
        double free = Math.min(room[1], freeAlong(target.focus(1f), CamMath.direction(angle, elev0), wanted));
        dist = Math.min(wanted, free * 0.85);
        usable = dist > frameDistance();
        zoom0 = rand(0.95, 1.05);
        zoom1 = rand(0.50, 0.65);
    }

    @Override
    protected CameraPose poseAt(double t, float partialTick) {
        double s = CamMath.smoother(t);
        Vec3 focus = target.focus(partialTick);
        Vec3 pos = focus.add(CamMath
                .direction(angle + s * 0.35, CamMath.lerp(elev0, elev1, s))
                .scale(dist));
        return CameraPose.lookingAt(pos, focus, 0f, zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override
    public String name() {
        return "rise zoom";
    }
}
