package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Looking up past the subject at a rotating sky. Not available in
 * dimensions with a ceiling, and in sky-lit dimensions the focus must be
 * able to see the sky.
 */
public final class StarfieldShot extends Shot {

    private static final double PITCH = 0.05; // just above the horizon
    private final double angle;
    private final double dist;
    private final double drop;
    private final double turn;
    private final double tilt;
    private final double zoom0;
    private final double zoom1;

    public StarfieldShot(CinemaTarget target, RandomSource rng, long durationMs,
                         boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        double wanted = frameDistance() * rand(1.0, 1.4);
        double[] slot = roomiestAngle(target.focus(1.0F), PITCH, wanted * 1.4, 6);
        this.angle = slot[0];
        // Usable only if the roomiest direction clears the wanted distance; the probe reaches 1.4
        // times further so some margin is seen.
        this.usable = slot[1] > wanted;
        this.dist = wanted;
        // Floor of 0.2 keeps a small subject from putting the camera level with the focus, which
        // would lose the upward angle.
        this.drop = Math.max(0.2, target.size() * rand(0.3, 0.5));
        this.turn = Math.toRadians(rand(4.0, 10.0)) * (rng.nextBoolean() ? 1 : -1);
        // Tilt is in blocks added to the look point's height, not degrees; easeIn delays most of
        // the upward swing to the end of the shot.
        this.tilt = rand(26.0, 46.0);
        this.zoom0 = rand(1.0, 1.1);
        this.zoom1 = rand(0.72, 0.88);
    }

    @Override
    public boolean validate(Level level, Entity viewer) {
        // Checked in order: cheap flags first, then dimension type, then the sky test at the
        // focus.
        if (!usable || !super.validate(level, viewer)) return false;
        if (level.dimensionType().hasCeiling()) return false; // no open sky above a ceiling
        if (level.dimensionType().hasSkyLight()) {
            Vec3 eye = target.focus(1.0F);
            return level.canSeeSky(BlockPos.containing(eye)); // indoors: no
        }
        return true;
    }

    @Override
    protected CameraPose poseAt(double t, float pt) {
        double s = CamMath.smoother(t);
        Vec3 focus = target.focus(pt);
        Vec3 out = CamMath.direction(angle + turn * s, PITCH);
        Vec3 pos = focus.add(out.scale(dist)).add(0, -drop, 0);

        // Tilt the gaze upward over time while the camera turns around the subject.
        Vec3 look = focus.add(0, tilt * CamMath.easeIn(s), 0);
        // Roll grows with progress and follows the turn direction, so the frame leans the way the
        // camera orbits.
        return CameraPose.lookingAt(pos, look, roll(s * 2.2 * Math.signum(turn)),
                zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override
    public String name() { return "starfield"; }
}
