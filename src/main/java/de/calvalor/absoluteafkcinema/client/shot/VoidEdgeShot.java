package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The camera starts in open air at the subject's height and moves outward
 * while sinking below it. Only usable where a direction with a clear drop
 * beside the subject is found.
 */
public final class VoidEdgeShot extends Shot {

    private static final double DEPTH = 16.0;   // clear column depth required below the probes
    private static final double RIM = 2.5;      // distance from the focus where the drop is probed
    private final double angle;
    private final double near;
    private final double far;
    private final double sink;
    private final double zoom0;
    private final double zoom1;

    public VoidEdgeShot(CinemaTarget target, RandomSource rng, long durationMs,
                        boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        Vec3 focus = target.focus(1.0F);
        this.near = frameDistance() * rand(0.9, 1.2);
        // Far end is 1.5 to 2.1 times the near distance, so the camera always moves outward.
        this.far = near * rand(1.5, 2.1);
        this.sink = frameDistance() * rand(1.2, 2.0);
        this.zoom0 = rand(0.95, 1.05);
        this.zoom1 = rand(1.0, 1.15);

        double found = -1.0;
        var level = Minecraft.getInstance().level;
        var player = Minecraft.getInstance().player;
        if (level != null && player != null) {
            // Up to 12 random headings are tried; the loop stops at the first that passes all
            // three checks.
            for (int i = 0; i < 12 && found < 0; i++) {
                double yaw = rand(0.0, Math.PI * 2.0);
                Vec3 out = CamMath.direction(yaw, 0.0);
                // The horizontal camera path must be clear.
                if (freeAlong(focus, out, far + 1.5) < far + 1.0) continue;
                // Just past the rim there must be only empty space a long way down.
                Vec3 rim = focus.add(out.scale(RIM));
                if (freeDistance(level, player, rim, rim.add(0, -DEPTH, 0)) < DEPTH) continue;
                // The far end of the path must also be clear deep enough for the sink.
                Vec3 edge = focus.add(out.scale(far));
                // The column under the far end must be clear for the sink as well as the base
                // depth, since the camera drops there.
                if (freeDistance(level, player, edge, edge.add(0, -(DEPTH + sink), 0)) < DEPTH + sink) continue;
                found = yaw;
            }
        }
        // Angle 0 is a placeholder only; usable is false in that case and validate rejects the
        // shot.
        this.angle = found < 0 ? 0.0 : found;
        this.usable = found >= 0;
    }

    @Override
    public boolean validate(Level level, Entity viewer) {
        return usable && super.validate(level, viewer);
    }

    @Override
    protected CameraPose poseAt(double t, float pt) {
        double s = CamMath.smoother(t);
        Vec3 focus = target.focus(pt);
        Vec3 out = CamMath.direction(angle, 0.0);
        // The camera starts at the subject's height and sinks away from the rim.
        Vec3 pos = focus.add(out.scale(CamMath.lerp(near, far, s)))
                .add(0, -sink * CamMath.easeIn(s), 0);
        return CameraPose.lookingAt(pos, focus, roll(0.0), zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override
    public String name() { return "void edge"; }
}
