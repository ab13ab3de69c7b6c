/*
 * Glides the camera sideways past a lava surface found near the focus. The constructor searches
 * around the focus for lava; when there is none, or it lies more than 8 below the focus, the shot
 * is marked unusable. Otherwise it sets a straight segment from `from` to `to`, set back from the
 * focus toward the lava and crossing at right angles to the lava-to-focus line. poseAt moves along
 * that segment by eased progress, aims slightly above the focus and rolls out to rollMax and back.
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

/** A sideways camera glide over an exposed lava surface near the player. */
public final class LavaSweepShot extends Shot {
    /**
     * Both the ring radius limit in x and z and the depth limit: rings run from 1 to 14, and each
     * column is scanned from 4 above the focus block down to 14 below.
     */
    private static final int REACH = 14;
    private final Vec3 from, to;
    private final double lift, zoom0, zoom1, rollMax;

    public LavaSweepShot(CinemaTarget target, RandomSource rng, long durationMs, boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        Vec3 focus = target.focus(1.0F);
        Level level = Minecraft.getInstance().level;
        Vec3 lava = level == null ? null : nearestLava(level, focus);
        // Ignore lava lying far below the focus.
        if (lava != null && focus.y - lava.y > 8.0) {
            lava = null;
        }
        // Java requires every final field to be assigned on each path through the constructor, so
        // this early return still fills them all; from and to both equal the focus.
        if (lava == null) {
            this.usable = false;
            this.from = this.to = focus;
            this.lift = 0.0;
            this.zoom0 = this.zoom1 = 1.0;
            this.rollMax = 0.0;
            return;
        }
        Vec3 inward = new Vec3(focus.x - lava.x, 0.0, focus.z - lava.z);
        // When the lava sits almost straight below the focus, the horizontal offset is near zero
        // and gives no usable direction, so +x is used instead.
        if (inward.lengthSqr() < 0.01) inward = new Vec3(1.0, 0.0, 0.0);
        inward = inward.normalize();
        Vec3 across = CamMath.leftOf(inward);
        double out = frameDistance() * rand(1.1, 1.6);
        // The random sign of half picks which end of the crossing the camera starts from, and
        // through rollMax which way it rolls.
        double half = frameDistance() * rand(0.9, 1.5) * (rng.nextBoolean() ? 1 : -1);
        // Hover just above the lava, but no lower than 1.5 blocks below the focus.
        double height = Math.max(lava.y + rand(1.4, 2.6), focus.y - 1.5);
        // Example: focus at y 70, lava top at y 64 and a rand of 2.0 give max(66, 68.5) = 68.5, so
        // the clamp holds the camera 1.5 below the focus.
        Vec3 centre = new Vec3(focus.x, height, focus.z).subtract(inward.scale(out));
        this.from = centre.add(across.scale(half));
        this.to = centre.subtract(across.scale(half));
        // The look point is raised by 20 to 50 percent of the target size, read fresh each frame
        // in poseAt.
        this.lift = target.size() * rand(0.2, 0.5);
        this.zoom0 = rand(1.0, 1.12);
        this.zoom1 = rand(0.82, 0.95);
        this.rollMax = rand(1.5, 4.0) * Math.signum(half);
    }

    /** Searches outward ring by ring for lava with air above it; returns the top of its surface. */
    private static Vec3 nearestLava(Level level, Vec3 focus) {
        BlockPos origin = BlockPos.containing(focus);
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        for (int r = 1; r <= REACH; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Only cells whose larger offset equals r are visited, so each pass covers the
                    // square outline at radius r and nearer rings are checked first; since r
                    // starts at 1, the column directly under the focus is never probed.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    for (int dy = 4; dy >= -REACH; dy--) {
                        probe.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                        // Lava counts only with air directly above it; scanning each column
                        // top-down returns its highest such cell, and the point returned is the
                        // block centre in x and z at its top face.
                        if (level.getFluidState(probe).is(FluidTags.LAVA) && level.getBlockState(probe.above()).isAir()) {
                            return new Vec3(probe.getX() + 0.5, probe.getY() + 1.0, probe.getZ() + 0.5);
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected CameraPose poseAt(double t, float partialTick) {
        double s = CamMath.smoother(t);
        Vec3 focus = target.focus(partialTick);
        Vec3 pos = CamMath.lerp(from, to, s);
        Vec3 look = focus.add(0, lift, 0);
        // sin(s * PI) is 0 at both ends and 1 midway, so the roll peaks at rollMax halfway and its
        // sign follows the side the camera starts on.
        double roll = Math.sin(s * Math.PI) * rollMax;
        return CameraPose.lookingAt(pos, look, roll(roll), zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override protected double spoilTolerance() { return 0.3; }

    @Override public String name() { return "lava sweep"; }
}
