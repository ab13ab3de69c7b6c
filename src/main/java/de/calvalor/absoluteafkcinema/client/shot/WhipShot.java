/*
 * Places the camera at a roomy yaw and elevation around the subject and aims it by adding
 * shrinking yaw and pitch offsets to the exact look-at angles, rather than building a look-at pose
 * directly. The offsets fall to zero within the first 22% of the shot, then a damped oscillation
 * adds a brief shake to yaw, pitch and roll. Position and zoom follow the usual eased curve.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Starts off-target and snaps onto the subject early in the shot, then lets
 * it settle with a little decaying wobble.
 */
public final class WhipShot extends Shot {

    private static final double SNAP = 0.22; // fraction of the shot spent turning
    private final double angle;
    private final double dist;
    private final double elev;
    private final double startYaw;   // degrees, relative to the settled gaze
    private final double startPitch;
    private final double drift;
    private final double zoom0;
    private final double zoom1;

    public WhipShot(CinemaTarget target, RandomSource rng, long durationMs,
                    boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        double wanted = frameDistance() * rand(1.2, 2.0);
        this.elev = Math.toRadians(rand(6.0, 26.0));
        double[] slot = roomiestAngle(target.focus(1.0F), elev, wanted, 6);
        this.angle = slot[0];
        this.dist = Math.min(wanted, slot[1] * 0.85);
        this.usable = dist > frameDistance() * 0.9;
        this.startYaw = rand(55.0, 120.0) * (rng.nextBoolean() ? 1 : -1);
        this.startPitch = rand(-18.0, 10.0);
        this.drift = Math.toRadians(rand(2.0, 6.0)) * (rng.nextBoolean() ? 1 : -1);
        this.zoom0 = rand(1.08, 1.2);
        this.zoom1 = rand(0.82, 0.95);
    }

    @Override
    protected CameraPose poseAt(double t, float pt) {
        Vec3 focus = target.focus(pt);
        Vec3 pos = focus.add(CamMath.direction(angle + drift * CamMath.smoother(t), elev).scale(dist));

        float[] settled = CamMath.lookAt(pos, focus);
        // Fast turn, decaying wobble, settle: the whip.
        double turn = Math.min(1.0, t / SNAP);
        // Quartic ease-out: halfway through the snap, at t 0.11, turn is 0.5 and eased is 0.9375,
        // so only about 6% of the starting offset remains.
        double eased = 1.0 - Math.pow(1.0 - turn, 4.0);
        // Starts at zero and is damped by exp(-6t): by t 0.5 the peak amplitude has dropped from
        // 2.2 to about 0.11.
        double settle = Math.exp(-6.0 * t) * Math.sin(t * 34.0) * 2.2;
        float yaw = (float) (settled[0] + startYaw * (1.0 - eased) + settle);
        // Clamped to 89 degrees either way so the gaze never points straight up or down.
        float pitch = (float) Mth.clamp(settled[1] + startPitch * (1.0 - eased) + settle * 0.3, -89.0, 89.0);

        double s = CamMath.smoother(t);
        return new CameraPose(pos, yaw, pitch, roll(settle * 0.4), zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override
    public String name() { return "whip pan"; }
}
