/*
 * Produces a nearly fixed framing at a low random elevation, and poseAt adds sine motion each
 * frame. The camera sways sideways across the line of view and bobs vertically at 0.7 of the sway
 * frequency, and the roll swings at half that frequency. The constructor picks the roomiest yaw
 * with half a block of extra clearance. The zoom shrinks by 8 to 20 percent over the shot on a
 * smoothed curve.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A near-static frame that sways gently on sine paths, with a slow roll and a
 * slight tightening of the zoom.
 */
public final class BreathingShot extends Shot {
    private final double angle;
    private final double elev = Math.toRadians(rand(2, 14));
    private final double dist;
    private final double swayAmp;
    private final double swayPeriod;
    private final double swayPhase;
    private final double zoom0;
    private final double zoom1;
    private final double rollAmp;

    public BreathingShot(CinemaTarget target, RandomSource rng, long durationMs,
                         boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);

        double wanted = frameDistance() * rand(1.3, 2.2);
        double[] room = roomiestAngle(target.focus(1f), this.elev, wanted + 0.5, 6);
        this.angle = room[0];
        // Subtracts the same 0.5 margin that was added to the probe, so room[1] = 3.0 with wanted
        // 4.0 gives a distance of 2.5.
        this.dist = Math.min(wanted, room[1] - 0.5);
        this.usable = this.dist > frameDistance() * 0.9;

        this.swayAmp = rand(0.08, 0.20);
        this.swayPeriod = rand(3.5, 6.0);
        this.swayPhase = rand(0, Math.PI * 2);

        this.zoom0 = rand(0.80, 0.95);
        this.zoom1 = this.zoom0 * rand(0.80, 0.92);
        this.rollAmp = rand(0.6, 1.5);
    }

    @Override
    protected CameraPose poseAt(double t, float pt) {
        // Converts normalized time back to seconds so the sway period is in real seconds whatever
        // the shot length; for example, t = 0.5 of 8000 ms is 4 s.
        double seconds = t * this.durationMs / 1000D;
        double w = seconds * (Math.PI * 2 / this.swayPeriod) + this.swayPhase;
        Vec3 focus = this.target.focus(pt);
        Vec3 base = focus.add(CamMath.direction(this.angle, this.elev).scale(this.dist));
        // Sway mostly sideways, with a hint of vertical bob.
        Vec3 side = CamMath.leftOf(base.subtract(focus));
        Vec3 pos = base.add(side.scale(Math.sin(w) * this.swayAmp))
                .add(0, Math.sin(w * 0.7 + 1.3) * this.swayAmp * 0.6, 0);
        // Roll uses half the sway frequency, so it completes one cycle for every two sideways
        // swings.
        double roll = Math.sin(w * 0.5) * this.rollAmp;
        return CameraPose.lookingAt(pos, focus, roll(roll),
                zoom(CamMath.lerp(this.zoom0, this.zoom1, CamMath.smoother(t))));
    }

    @Override
    public String name() {
        return "breathing";
    }
}
