/*
 * Moves the camera straight toward or away from the focus along the clearest direction at a random
 * elevation, with yaw drifting up to 12 degrees either way. About three in ten shots pull out,
 * going near to far with zoom rising to 1; the rest push in, going far to near with zoom falling
 * from 1. name reports which one by comparing the two end distances.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** Slide along a clear radial line, with a slight sideways drift, toward or away from the target. */
public final class PushInShot extends Shot {
    private final Vec3 dir;
    private final double dist0, dist1, zoom0, zoom1, drift;

    public PushInShot(CinemaTarget target, RandomSource rng, long durationMs, boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        double base = frameDistance();
        double elev = Math.toRadians(rand(5.0, 28.0));
        boolean pullOut = rng.nextDouble() < 0.3;
        double near = base * rand(0.85, 1.15);
        double far = base * rand(2.0, 3.0);
        // Slide along the clearest direction at this elevation.
        double[] room = roomiestAngle(target.focus(1), elev, far, 6);
        this.dir = CamMath.direction(room[0], elev);
        // far is capped at 85 percent of the clear distance, and usable then needs far above 1.5
        // times near, e.g. near 4 needs far above 6.
        far = Math.min(far, room[1] * 0.85);
        this.usable = far > near * 1.5;
        this.dist0 = pullOut ? near : far;
        this.dist1 = pullOut ? far : near;
        this.zoom0 = pullOut ? rand(0.8, 0.9) : 1.0;
        this.zoom1 = pullOut ? 1.0 : rand(0.78, 0.9);
        this.drift = Math.toRadians(rand(-12.0, 12.0));
    }

    @Override
    protected CameraPose poseAt(double t, float partialTick) {
        double s = CamMath.smoother(t);
        Vec3 focus = target.focus(partialTick);
        // dir is fixed at construction; poseAt reads its yaw back with angleOf and its pitch with
        // asin of dir.y, and adds the drift only to the yaw.
        double angle = CamMath.angleOf(dir) + drift * s;
        double elev = Math.asin(dir.y);
        Vec3 pos = focus.add(CamMath.direction(angle, elev).scale(CamMath.lerp(dist0, dist1, s)));
        return CameraPose.lookingAt(pos, focus, 0f, zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override public String name() { return dist1 < dist0 ? "push-in" : "pull-out"; }
}
