package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A lateral slide across the subject, eased from one side to the other while
 * the zoom changes. Shares the same focus every frame, so the subject stays
 * locked center frame even though the camera position glides.
 */
public final class SlideZoomShot extends Shot {

    private final Vec3 dir;
    private final Vec3 side;
    private final double dist;
    private final double slide;
    private final double height;
    private final double zoom0;
    private final double zoom1;

    public SlideZoomShot(CinemaTarget target, RandomSource rng, long durationMs,
                         boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        double yaw = rand(0.0, Math.PI * 2.0);
        this.dir = CamMath.direction(yaw, 0.0);
        this.side = CamMath.leftOf(dir);
        // Kept well beyond frameDistance so the lateral slide never swings the camera close to the
        // subject.
        this.dist = frameDistance() * rand(1.8, 2.8);
        // The sign picks which side the slide starts from; poseAt runs from -slide to +slide, so
        // the total travel is twice this value.
        this.slide = frameDistance() * rand(0.6, 1.1) * (rng.nextBoolean() ? 1 : -1);
        this.height = rand(0.2, 1.2);
        this.zoom0 = rand(0.95, 1.05);
        this.zoom1 = rand(0.55, 0.7);
    }

    @Override
    protected CameraPose poseAt(double t, float pt) {
        double s = CamMath.smoother(t);
        Vec3 focus = target.focus(pt);
        Vec3 pos = focus.add(dir.scale(dist))
                .add(side.scale(CamMath.lerp(-slide, slide, s)))
                .add(0, height, 0);
        // Roll is fixed at zero; only the position and zoom ease, both driven by the same eased s.
        return CameraPose.lookingAt(pos, focus, 0.0F, zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override
    public String name() { return "slide zoom"; }
}
