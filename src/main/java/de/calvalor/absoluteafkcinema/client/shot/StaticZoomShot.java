/*
 * Parks the camera at a random elevation and the roomiest yaw found around the subject, then
 * mostly eases the zoom between a wide and a tight value while the position creeps a few degrees.
 * The constructor sets every parameter once and marks the shot unusable when too little room is
 * found. poseAt rebuilds the position from the current focus each frame, so the camera keeps a
 * fixed offset from a moving subject.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * The camera parks at a nearly fixed spot and mostly the zoom moves, so the
 * world grows or shrinks around a still frame.
 */
public final class StaticZoomShot extends Shot {

    private final double angle;
    private final double elev;
    private final double dist;
    private final double drift;
    private final double zoom0;
    private final double zoom1;
    private final boolean in;

    public StaticZoomShot(CinemaTarget target, RandomSource rng, long durationMs,
                          boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        this.in = rng.nextDouble() < 0.65; // zooming in is the more common direction
        this.elev = Math.toRadians(rand(4.0, 22.0));
        double wanted = frameDistance() * rand(1.8, 3.2);
        double[] slot = roomiestAngle(target.focus(1.0F), elev, wanted, 6);
        this.angle = slot[0];
        // Stays 15% short of the measured room: with frameDistance 4, wanted 10 and room 8, dist
        // becomes 6.8, which clears the 4.8 usability bar.
        this.dist = Math.min(wanted, slot[1] * 0.85);
        this.usable = dist > frameDistance() * 1.2;
        this.drift = Math.toRadians(rand(-4.0, 4.0)); // barely perceptible creep
        double tight = rand(0.38, 0.55);
        double wide = rand(0.95, 1.1);
        this.zoom0 = in ? wide : tight;
        this.zoom1 = in ? tight : wide;
    }

    @Override
    protected CameraPose poseAt(double t, float pt) {
        double s = CamMath.smoother(t);
        Vec3 focus = target.focus(pt);
        Vec3 pos = focus.add(CamMath.direction(angle + drift * s, elev).scale(dist));
        return CameraPose.lookingAt(pos, focus, 0.0F, zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override
    public String name() { return in ? "static zoom in" : "static zoom out"; }
}
