/*
 * Places the camera behind and beside the target's close-up focus, offset along the look direction
 * captured once at construction, and aims 8 ahead of the head and 0.5 lower along that fixed
 * direction. fits reports whether the target has a look direction; without one the constructor
 * uses a random horizontal facing. Over the shot the camera creeps closer and zoom drops to 0.7 to
 * 0.85.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** Camera behind and to one side of the target's head, looking where the target looks. */
public final class OverShoulderShot extends Shot {
    private final Vec3 facing, side;
    private final double sideOffset, back0, back1, height, zoom0, zoom1;

    public OverShoulderShot(CinemaTarget target, RandomSource rng, long durationMs, boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        Vec3 look = target.lookDirection(1.0f);
        this.facing = look != null ? look : CamMath.direction(rand(0, Math.PI * 2), 0.0);
        this.side = CamMath.leftOf(this.facing);
        // Sizes below 0.6 are raised to 0.6, so small targets still get room, e.g. size 0.3 gives
        // back0 between 0.84 and 1.14 times distanceScale.
        double size = Math.max(0.6, target.size());
        this.sideOffset = size * rand(0.45, 0.7) * (rng.nextBoolean() ? 1 : -1);
        // Of the offsets, only back0 is multiplied by distanceScale; back1 takes 70 to 85 percent
        // of it.
        this.back0 = size * rand(1.4, 1.9) * distanceScale;
        this.back1 = back0 * rand(0.7, 0.85);
        this.height = size * rand(0.15, 0.35);
        this.zoom0 = rand(0.95, 1.05);
        this.zoom1 = rand(0.7, 0.85);
    }

    public static boolean fits(CinemaTarget target) { return target.lookDirection(1.0f) != null; }

    @Override
    protected CameraPose poseAt(double t, float partialTick) {
        double s = CamMath.smoother(t);
        Vec3 head = target.closeUpFocus(partialTick);
        Vec3 pos = head.subtract(facing.scale(CamMath.lerp(back0, back1, s))).add(side.scale(sideOffset)).add(0, height, 0);
        // The facing is fixed, so the camera does not follow the target turning its head during
        // the shot.
        Vec3 look = head.add(facing.scale(8.0)).add(0, -0.5, 0);
        return CameraPose.lookingAt(pos, look, 0f, zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override public String name() { return "over shoulder"; }
}
