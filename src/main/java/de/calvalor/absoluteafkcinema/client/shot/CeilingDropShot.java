/*
 * Moves the camera from high above the target's focus down past level height, while it slides
 * outward from 0.35 blocks to the chosen side distance, always aiming at the focus. The
 * constructor measures the open space straight up and the roomiest nearly level side. validate
 * rejects the shot when either falls short, and only then defers to the base check.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Starts high above the target looking down, then drops and swings out to a
 * level view from the side. Needs open space overhead.
 */
public final class CeilingDropShot extends Shot {
    private final double angle;
    private final double high;
    private final double outDist;
    private final double lowDrop;
    private final double zoom0;
    private final double zoom1;

    public CeilingDropShot(CinemaTarget target, RandomSource rng, long durationMs,
                           boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        Vec3 focus = target.focus(1f);
        // Probes up to 18 blocks and keeps 0.8 off whatever is above, so a hit at 6 leaves 5.2 of
        // height.
        double up = freeAlong(focus, new Vec3(0, 1, 0), 18) - 0.8;
        double wanted = frameDistance() * rand(1.0, 1.5);
        // Probes for half again the wanted distance, so the side chosen has spare room beyond the
        // final position.
        double[] room = roomiestAngle(focus, 0.10, wanted * 1.5, 6);
        this.angle = room[0];
        // Needs at least 4 blocks overhead after the margin and more side room than the final
        // distance.
        this.usable = up >= 4 && room[1] > wanted;
        this.high = Math.min(up, frameDistance() * rand(1.6, 2.6));
        this.outDist = wanted;
        // The camera ends at or up to 0.3 target sizes below the focus height, since h runs down
        // to the negative of this value.
        this.lowDrop = target.size() * rand(0.0, 0.3);
        this.zoom0 = rand(0.9, 1.0);
        this.zoom1 = rand(1.0, 1.1);
    }

    @Override
    public boolean validate(Level level, Entity viewer) {
        return this.usable && super.validate(level, viewer);
    }

    @Override
    protected CameraPose poseAt(double t, float pt) {
        double e = CamMath.easeIn(CamMath.smooth(t));
        Vec3 focus = this.target.focus(pt);
        Vec3 out = CamMath.direction(this.angle, 0.0);
        double h = CamMath.lerp(this.high, -this.lowDrop, e);
        // The horizontal distance follows the drop's eased value, so the swing outward tracks the
        // fall.
        double d = CamMath.lerp(0.35, this.outDist, CamMath.smoother(e));
        Vec3 pos = focus.add(out.scale(d)).add(0, h, 0);
        return CameraPose.lookingAt(pos, focus, roll(0f), zoom(CamMath.lerp(this.zoom0, this.zoom1, e)));
    }

    @Override
    protected double spoilTolerance() {
        return 0.30;
    }

    @Override
    public String name() {
        return "ceiling drop";
    }
}
