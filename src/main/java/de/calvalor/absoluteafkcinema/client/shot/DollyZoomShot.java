package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * The Vertigo effect: the camera and the zoom move in opposite directions so the
 * target keeps a near-constant on-screen size while the background compresses or
 * expands. The FOV for each distance follows from keeping
 * dist · tan(fov/2) constant, clamped to a fixed range of the base FOV.
 */
public final class DollyZoomShot extends Shot {
    private final double angle;
    private final double elev = Math.toRadians(rand(3, 15));
    private final double dist0;
    private final double dist1;
    private final double baseFovRad;
    private final double tanHalf0;

    public DollyZoomShot(CinemaTarget target, RandomSource rng, long durationMs,
                         boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);

        double near = frameDistance() * rand(1.0, 1.4);
        double far = frameDistance() * rand(3.0, 4.5); // a long, obvious move
        // Pick the clear side at the far end and shorten the move until it fits.
        double[] room = roomiestAngle(target.focus(1f), this.elev, far, 8);
        this.angle = room[0];
        // Keeping 15% of the free distance in reserve shrinks far to fit the room found.
        far = Math.min(far, room[1] * 0.85);
        // The move must at least double the distance, or the effect is too weak to use.
        this.usable = far > near * 2.0;
        // 60% of dolly zooms zoom in.
        boolean zoomIn = rng.nextDouble() < 0.6;
        // Zoom-in pulls the camera back while telescoping in; zoom-out the reverse.
        this.dist0 = zoomIn ? near : far;
        this.dist1 = zoomIn ? far : near;

        this.baseFovRad = Math.toRadians(
                Minecraft.getInstance().options.fov().get());
        // Hold apparent size constant: dist · tan(fov/2) = k. The approach starts
        // zoomed in so it can widen as the camera closes in.
        double startScale = zoomIn ? 1.0 : 0.42;
        // For example, with a base FOV of 70°, a zoom-out start uses 29.4°, and tanHalf0 = dist0 *
        // tan(14.7°).
        this.tanHalf0 = this.dist0 * Math.tan(this.baseFovRad * startScale / 2.0);
    }

    @Override
    protected CameraPose poseAt(double t, float pt) {
        double e = CamMath.smoother(t);
        double dist = CamMath.lerp(this.dist0, this.dist1, e);
        Vec3 focus = this.target.focus(pt);
        Vec3 pos = focus.add(CamMath.direction(this.angle, this.elev).scale(dist));
        // This inverts dist * tan(fov/2) = tanHalf0 to get the FOV that keeps the target's size at
        // this distance.
        double fov = 2.0 * Math.atan(this.tanHalf0 / dist);
        // The scale is clamped to 0.25 to 1.5 of the base FOV, so the constant size only holds
        // inside that range.
        double scale = Math.max(0.25, Math.min(1.5, fov / this.baseFovRad));
        return CameraPose.lookingAt(pos, focus, 0f, zoom(scale));
    }

    @Override
    public String name() {
        return "dolly zoom";
    }
}
