/*
 * Pushes the camera toward the target from the roomiest nearly level side. It starts at the clear
 * reach and ends at 30 to 50 percent of it, but no closer than 0.55 frame distances, with a sine
 * sway in yaw and a sine roll of up to 1.2. The camera sits below the focus by a fraction of the
 * target's size and aims slightly above the focus. validate samples 13 evenly spaced times along
 * the path and fails on any sample outside the world height, in an unloaded block, blocked from
 * the previous sample or blocked from the focus.
 */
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
 * A low, near-level push toward the target with a slight sway, looking up at
 * it. Because it runs close to the ground, validation checks the whole path for
 * clearance and rejects the shot if any part of it is blocked.
 */
public final class CrawlShot extends Shot {
    private final double angle;
    private final double start;
    private final double end;
    private final double low;
    private final double sway;
    private final double zoom0;
    private final double zoom1;

    public CrawlShot(CinemaTarget target, RandomSource rng, long durationMs,
                     boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);

        Vec3 focus = target.focus(1f);
        double wanted = frameDistance() * rand(1.3, 2.0);
        double[] room = roomiestAngle(focus, 0.08, wanted, 8);
        this.angle = room[0];
        // Keeps 0.6 blocks off the nearest obstruction on the chosen side.
        double reach = Math.min(wanted, room[1] - 0.6);
        this.usable = reach > frameDistance() * 0.8;
        this.start = reach;
        // With reach 5 and a factor of 0.4 the end is 2.0, unless 0.55 frame distances is larger.
        this.end = Math.max(frameDistance() * 0.55, reach * rand(0.30, 0.50));
        this.low = target.size() * rand(0.15, 0.40);
        this.sway = Math.toRadians(rand(2, 5)) * (rng.nextBoolean() ? 1 : -1);
        this.zoom0 = rand(1.0, 1.08);
        this.zoom1 = rand(0.90, 1.0); // tightens as it approaches
    }

    @Override
    public boolean validate(Level level, Entity viewer) {
        if (!this.usable) return false;
        Vec3 focus = this.target.focus(1f);
        Vec3 last = null;
        // Samples t = 0, 1/12, …, 1, so both endpoints are checked.
        for (int i = 0; i < 13; i++) {
            Vec3 p = poseAt(i / 12.0, 1f).pos();
            if (p.y < level.getMinY() + 1 || p.y > level.getMaxY() - 1) return false;
            if (!level.isLoaded(BlockPos.containing(p))) return false;
            if (last != null) {
                double hop = last.distanceTo(p);
                // Hops of 0.05 or less skip the segment test; a longer hop fails if the free
                // distance is shorter than the hop.
                if (hop > 0.05 && (freeDistance(level, viewer, last, p) < hop)) return false;
            }
            last = p;
            double gap = focus.distanceTo(p);
            // A sample closer than one block to the focus fails outright; otherwise a shortfall of
            // up to 0.25 blocks on the line from the focus is tolerated.
            if (gap < 1.0 || freeDistance(level, viewer, focus, p) < gap - 0.25) return false;
        }
        return true;
    }

    @Override
    protected CameraPose poseAt(double t, float pt) {
        double e = CamMath.smoother(t);
        Vec3 focus = this.target.focus(pt);
        // The sway covers three quarters of a sine period over the shot, so it ends at the full
        // negative offset.
        Vec3 out = CamMath.direction(this.angle + Math.sin(e * Math.PI * 1.5) * this.sway, 0.08);
        Vec3 pos = focus.add(out.scale(CamMath.lerp(this.start, this.end, e))).add(0, -this.low, 0);
        return CameraPose.lookingAt(pos, focus.add(0, this.low * 0.5, 0),
                roll(Math.sin(e * Math.PI * 2) * 1.2), zoom(CamMath.lerp(this.zoom0, this.zoom1, e)));
    }

    @Override
    protected double spoilTolerance() {
        return 0.20;
    }

    @Override
    public String name() {
        return "crawl";
    }
}
