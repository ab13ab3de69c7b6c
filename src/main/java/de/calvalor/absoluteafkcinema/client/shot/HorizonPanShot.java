/*
 * Frames a vista from a point a little behind and above the player, turning the view across it.
 * The constructor splits a random 40 to 70 degree sweep evenly around the vista's direction and
 * picks a random travel direction and zoom path. poseAt keeps the camera offset fixed relative to
 * the moving player and only turns the look point from yaw0 to yaw1.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.VistaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Pan across a wide view: the camera stays slightly behind and above the player and turns
 * across the vista with a slight downward tilt.
 */
public final class HorizonPanShot extends Shot {
    private final VistaTarget vista;
    private final double yaw0, yaw1, height, back, zoom0, zoom1;

    public HorizonPanShot(VistaTarget target, RandomSource rng, long durationMs, boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        this.vista = target;
        double centre = CamMath.angleOf(target.direction());
        double sweep = Math.toRadians(rand(40.0, 70.0));
        boolean leftToRight = rng.nextBoolean();
        // Example: a 60 degree sweep with leftToRight true gives yaw0 at centre minus 30 degrees
        // and yaw1 at centre plus 30; false swaps the two ends.
        this.yaw0 = centre + (leftToRight ? -sweep / 2.0 : sweep / 2.0);
        this.yaw1 = centre + (leftToRight ? sweep / 2.0 : -sweep / 2.0);
        this.height = rand(1.8, 3.5);
        this.back = rand(1.0, 2.5);
        // About seven in ten shots run zoom from below 1 to above 1; the rest run it from above 1
        // down to between 0.6 and 0.75.
        boolean opening = rng.nextDouble() < 0.7;
        this.zoom0 = opening ? rand(0.55, 0.7) : rand(1.0, 1.1);
        this.zoom1 = opening ? rand(1.0, 1.15) : rand(0.6, 0.75);
    }

    @Override
    protected CameraPose poseAt(double t, float partialTick) {
        double s = CamMath.smoother(t);
        Vec3 player = vista.focus(partialTick);
        Vec3 pos = player.subtract(vista.direction().scale(back)).add(0, height, 0);
        // The look point sits 32 out along the current yaw, pitched 4 degrees down, so only its
        // direction from the camera matters, not any terrain there.
        Vec3 look = pos.add(CamMath.direction(CamMath.lerp(yaw0, yaw1, s), Math.toRadians(-4.0)).scale(32.0));
        return CameraPose.lookingAt(pos, look, 0f, zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override
    public String name() { return "horizon pan"; }
}
