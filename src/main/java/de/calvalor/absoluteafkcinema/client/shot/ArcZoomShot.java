/*
 * Builds an orbital camera move that swings 30 to 50 degrees around the target's focus at a fixed
 * elevation and distance, while the zoom value falls from 1.0–1.1 to 0.45–0.6. The constructor
 * takes the start yaw from roomiestAngle, turns a random way for the end yaw, and caps the
 * distance by the free space at both ends. poseAt then interpolates yaw and zoom along the same
 * smoothed curve each frame.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A slow orbital arc around the target on its roomiest side while the zoom
 * tightens. The distance is limited by the free space at both ends of the arc.
 */
public final class ArcZoomShot extends Shot {
    private final double angle0;
    private final double angle1;
    /**
     * Field initializers run after the super constructor and before the constructor body, so elev
     * is set when the body passes it to roomiestAngle.
     */
    private final double elev = Math.toRadians(rand(6, 20));
    private final double dist;
    private final double zoom0;
    private final double zoom1;

    public ArcZoomShot(CinemaTarget target, RandomSource rng, long durationMs,
                       boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);

        double wanted = frameDistance() * rand(2.0, 3.0);
        double[] room = roomiestAngle(target.focus(1f), elev, wanted, 6);
        this.angle0 = room[0];
        this.angle1 = this.angle0 + Math.toRadians(rand(30, 50)) * (rng.nextBoolean() ? 1 : -1);

        Vec3 end = CamMath.direction(this.angle1, this.elev);
        double freeAtEnd = Math.min(room[1], freeAlong(target.focus(1f), end, wanted));
        // Keeps a 15% margin from the nearest obstruction; for example, wanted 9 with freeAtEnd 8
        // gives a distance of 6.8.
        this.dist = Math.min(wanted, freeAtEnd * 0.85);
        // The shot counts as unusable unless the clear distance exceeds 1.2 frame distances.
        this.usable = this.dist > frameDistance() * 1.2;

        this.zoom0 = rand(1.0, 1.1);
        this.zoom1 = rand(0.45, 0.6);
    }

    @Override
    protected CameraPose poseAt(double t, float pt) {
        double e = CamMath.smoother(t);
        Vec3 focus = this.target.focus(pt);
        double angle = CamMath.lerp(this.angle0, this.angle1, e);
        Vec3 pos = focus.add(CamMath.direction(angle, this.elev).scale(this.dist));
        return CameraPose.lookingAt(pos, focus, 0, zoom(CamMath.lerp(this.zoom0, this.zoom1, e)));
    }

    @Override
    public String name() {
        return "arc zoom";
    }
}
