/*
 * Keeps the camera just above a nearby water surface, orbiting slowly and closing in on the
 * target. The constructor finds the surface, picks the yaw with the most free space and fixes
 * distances, drift and zoom. It marks the shot unusable when no surface or too little room is
 * found. poseAt then eases yaw, distance and zoom along a smoothed curve.
 */
package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Low, slowly drifting shot just above nearby water. The shot is only usable
 * when the client world has a real water surface near the target.
 */
public final class ReflectionShot extends Shot {
    /**
     * Y of the water's top face, or the focus height when no surface was found.
     */
    private final double surface;
    private final boolean found;
    private final double angle;
    private final double drift;
    private final double dist0;
    private final double dist1;
    private final double height;
    private final double zoom0;
    private final double zoom1;

    public ReflectionShot(CinemaTarget target, RandomSource rng, long durationMs,
                          boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);

        Level level = Minecraft.getInstance().level;
        Vec3 focus = target.focus(1f);
        double water = level != null ? waterSurfaceNear(level, focus) : Double.NaN;
        // Water counts only from 8 blocks below to 1.5 above the focus: with the focus at y 64.3,
        // a surface at 63.0 qualifies and one at 66.0 does not.
        found = !Double.isNaN(water) && water < focus.y + 1.5 && water > focus.y - 8.0;
        surface = found ? water : focus.y;

        double base = frameDistance();
        double wanted = base * rand(1.30, 2.00);
        double[] room = roomiestAngle(focus, Math.toRadians(4.0), wanted, 8);
        angle = room[0];
        // Keeps 15 percent of the free ray as margin: with base 3.8, wanted 5.7 and room 5.0,
        // dist0 is 4.25.
        dist0 = Math.min(wanted, room[1] * 0.85);
        dist1 = dist0 * rand(0.72, 0.90);
        drift = Math.toRadians(rand(5.0, 14.0)) * (rng.nextBoolean() ? 1 : -1);
        height = rand(0.18, 0.45);
        // 4.25 against 0.9 × 3.8 = 3.42 passes; since wanted is at least 1.3 times base, this
        // fails only when the free room is short.
        usable = found && dist0 > base * 0.90;
        zoom0 = rand(0.95, 1.05);
        zoom1 = rand(0.80, 0.95);
    }

    /**
     * Scans a 15×15×9 box around the focus block. It returns the top-face Y of the qualifying
     * block with the smallest squared offset, or NaN if none qualifies; on ties the first block
     * found is kept.
     */
    private static double waterSurfaceNear(Level level, Vec3 focus) {
        BlockPos centre = BlockPos.containing(focus);
        double best = Double.NaN;
        double bestDist = Double.MAX_VALUE;
        for (int dx = -7; dx <= 7; dx++) for (int dz = -7; dz <= 7; dz++) for (int dy = -6; dy <= 2; dy++) {
            BlockPos pos = centre.offset(dx, dy, dz);
            // A surface block is a water source block with no fluid and only air directly above it,
            // so lava, submerged blocks and flowing water are skipped.
            if (!level.getFluidState(pos).isSource() || !level.getFluidState(pos).is(FluidTags.WATER)
                    || !level.getFluidState(pos.above()).isEmpty()) continue;
            if (!level.getBlockState(pos.above()).isAir()) continue;
            double d = dx * dx + dz * dz + dy * dy;
            if (d < bestDist) {
                bestDist = d;
                best = pos.getY() + 1.0;
            }
        }
        return best;
    }

    @Override
    protected CameraPose poseAt(double t, float partialTick) {
        double s = CamMath.smoother(t);
        Vec3 focus = target.focus(partialTick);
        Vec3 pos = focus.add(CamMath.direction(angle + drift * s, 0.0).scale(CamMath.lerp(dist0, dist1, s)));
        // The height is overwritten, so the camera stays at a fixed height above the water however
        // the focus moves vertically.
        pos = new Vec3(pos.x, surface + height, pos.z);
        Vec3 look = focus.add(0.0, -target.size() * 0.15, 0.0);
        return CameraPose.lookingAt(pos, look, 0f, zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override
    public String name() {
        return "reflection";
    }
}
