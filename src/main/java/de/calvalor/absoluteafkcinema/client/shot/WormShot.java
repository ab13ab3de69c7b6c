/*
 * Sets the camera below the focus at a roomy yaw and glides it inward while circling a few
 * degrees, with the gaze rising above the focus over the shot. The constructor fixes every
 * parameter and probes a longer distance than it uses, marking the shot unusable without that
 * margin. poseAt rebuilds the pose from the live focus each frame.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A low view from just below the focus, drifting around the subject and
 * gliding inward while the gaze tilts up and the zoom changes.
 */
public final class WormShot extends Shot {

    private final double angle;
    private final double drift;
    private final double dist0;
    private final double dist1;
    private final double drop;
    private final double lift;
    private final double zoom0;
    private final double zoom1;

    public WormShot(CinemaTarget target, RandomSource rng, long durationMs,
                    boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        double base = frameDistance();
        double wanted = base * rand(0.75, 1.1);
        double[] slot = roomiestAngle(target.focus(1.0F), 0.0, wanted * 1.6, 6);
        this.angle = slot[0];
        // Needs 1.2 times the starting distance of room: with wanted 4 the probe reaches 6.4 and
        // must report more than 4.8.
        this.usable = slot[1] > wanted * 1.2;
        this.dist0 = wanted;
        this.dist1 = wanted * rand(0.72, 0.95); // glide inward over the shot
        this.drift = Math.toRadians(rand(6.0, 16.0)) * (rng.nextBoolean() ? 1 : -1);
        // A floor of 0.25 keeps the camera below the focus even for a very small subject.
        this.drop = Math.max(0.25, target.size() * rand(0.45, 0.6));
        this.lift = target.size() * rand(0.45, 0.8);
        this.zoom0 = rand(1.05, 1.18);
        this.zoom1 = rand(0.95, 1.05);
    }

    @Override
    protected CameraPose poseAt(double t, float pt) {
        double s = CamMath.smoother(t);
        Vec3 focus = target.focus(pt);
        Vec3 pos = focus.add(CamMath.direction(angle + drift * s, 0)
                .scale(CamMath.lerp(dist0, dist1, s)))
                .add(0, -drop, 0);
        // The gaze rises above the focus as the camera glides in.
        Vec3 look = focus.add(0, lift * s, 0);
        // The roll argument is zero at both ends and peaks at 1.5 mid-shot, since sin(s*pi)
        // reaches 1 at s 0.5.
        return CameraPose.lookingAt(pos, look, roll(Math.sin(s * Math.PI) * 1.5),
                zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override
    public String name() { return "ground level"; }
}
