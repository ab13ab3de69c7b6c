package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A single camera move around a target.
 *
 * Subclasses define {@link #poseAt(double, float)} - where the camera is at
 * progress t in [0,1]. This base class handles timing, fades, terrain
 * clipping and trajectory checks. Per-shot precomputation (angles, free
 * distances, waterlines) belongs in the constructor, not in poseAt().
 */
public abstract class Shot {
    protected final CinemaTarget target;
    protected final RandomSource rng;
    protected final long durationMs;
    protected final boolean allowRoll;
    protected final boolean allowZoom;
    /** Multiplier for the shot's baseline distance. 1.0 = default. */
    protected final double distanceScale;

    private long startMs;
    private int fadeInMs;
    private int fadeOutMs;
    /**
     * Smoothed terrain-clip fraction. The planned camera distance is scaled by
     * this instead of jumping to a hit, so the camera slides in rather than
     * popping. Negative until the first pose so it starts at the current
     * clip instead of easing in from elsewhere.
     */
    private double clipFraction = -1;
    /**
     * Zero means no pose has been computed yet, so the first frame uses dt = 0.
     */
    private long lastPoseMs;

    /** Set false in subclass constructors if the geometry cannot be met. */
    protected boolean usable = true;

    protected Shot(CinemaTarget target, RandomSource rng, long durationMs,
                   boolean allowRoll, boolean allowZoom, double distanceScale) {
        this.target = target;
        this.rng = rng;
        this.durationMs = durationMs;
        this.allowRoll = allowRoll;
        this.allowZoom = allowZoom;
        this.distanceScale = distanceScale;
    }

    // ------------------------------------------------------------------ //
    // The only thing a subclass must implement.
    // ------------------------------------------------------------------ //

    /** Camera pose at linear progress t in [0,1]. Must be pure and cheap. */
    protected abstract CameraPose poseAt(double t, float partialTick);

    public abstract String name();

    // ------------------------------------------------------------------ //
    // Lifecycle
    // ------------------------------------------------------------------ //

    public CinemaTarget target() {
        return target;
    }

    public void start(long nowMs, int fadeInMs, int fadeOutMs) {
        this.startMs = nowMs;
        this.fadeInMs = fadeInMs;
        this.fadeOutMs = fadeOutMs;
    }

    public double progress(long nowMs) {
        // Clamped at 1 so that late frames hold the final pose. Before start() is called, startMs
        // is 0.
        return Math.min(1.0, (double) (nowMs - startMs) / durationMs);
    }

    public boolean isFinished(long nowMs) {
        return nowMs - startMs >= durationMs;
    }

    public boolean isValid() {
        return target.isValid();
    }

    /** 0 = fully transparent, 1 = fully opaque. Fade-in then fade-out. */
    public float fadeAlpha(long nowMs) {
        long elapsed = nowMs - startMs;
        long remaining = durationMs - elapsed;
        float a = 0f;
        if (fadeInMs > 0 && elapsed < fadeInMs) {
            // Alpha is the fade overlay's opacity, so it starts at 1 at the beginning and falls to
            // 0 over fadeInMs.
            a = 1f - (float) elapsed / fadeInMs;
        }
        if (fadeOutMs > 0 && remaining < fadeOutMs) {
            // Rises to 1 as the end approaches. Taking the maximum lets a fade-in and fade-out
            // that overlap on short shots combine.
            a = Math.max(a, 1f - (float) Math.max(0, remaining) / fadeOutMs);
        }
        return Math.max(0f, Math.min(1f, a));
    }

    /** How long a shot must have run before it can be marked spoiled. */
    private static final long MIN_ON_SCREEN_MS = 2500;

    /** Latched once the camera has been clipped too long; {@link #isSpoiled()}. */
    private int spoiledFrames;
    private boolean spoiled;

    /**
     * Final pose for this frame: {@link #poseAt} plus the terrain clip,
     * smoothed so it never pops.
     */
    public CameraPose pose(long nowMs, float partialTick, Level level, Entity viewer) {
        CameraPose raw = poseAt(progress(nowMs), partialTick);

        // Terrain clip: only the distance from the focus is scaled.
        Vec3 focus = target.focus(partialTick);
        Vec3 planned = raw.pos();
        double plannedDist = focus.distanceTo(planned);
        // With the camera almost on the focus, there is no usable direction to scale along.
        if (plannedDist < 0.05) return raw;

        // Keeps 0.35 blocks off the hit surface.
        double room = freeDistance(level, viewer, focus, planned) - 0.35;
        // Clamped to [0.05, 1]. For example, 3 free out of 6 planned gives 0.5.
        double desiredFraction = Math.min(1.0, Math.max(0.05, room / plannedDist));

        // Capped at 0.1 s so that a frame hitch cannot jump the smoothing all the way in one step.
        double dt = lastPoseMs == 0 ? 0 : Math.min(0.1, (nowMs - lastPoseMs) / 1000.0);
        lastPoseMs = nowMs;
        if (clipFraction < 0) clipFraction = desiredFraction;
        // Pull in fast when geometry gets in the way, ease back out slowly.
        double rate = desiredFraction < clipFraction ? 18.0 : 2.5;
        // Exponential approach. At 60 fps, pulling in closes about 30% of the gap per frame, while
        // easing out closes about 4%.
        clipFraction += (desiredFraction - clipFraction) * Math.min(1.0, rate * dt);

        // A camera kept heavily clipped for several consecutive frames after
        // the minimum on-screen time is a broken frame -> spoiled.
        if (plannedDist > 2.0 && desiredFraction < spoilTolerance()) {
            // Needs more than 8 consecutive bad frames and 2.5 s on screen. Once set, spoiled is
            // never cleared.
            if (++spoiledFrames > 8 && nowMs - startMs > MIN_ON_SCREEN_MS) spoiled = true;
        } else {
            spoiledFrames = 0;
        }

        if (clipFraction >= 0.999) return raw;

        Vec3 dir = planned.subtract(focus).normalize();
        // Never closer than 0.6 blocks to the focus, even when clipped harder.
        return raw.withPos(focus.add(dir.scale(Math.max(0.6, plannedDist * clipFraction))));
    }

    /**
     * Clip fraction below which a frame counts as stuck. Subclasses may
     * override it.
     */
    protected double spoilTolerance() {
        return 0.5;
    }

    /**
     * True once this shot has been clipped too close for too long. Latched:
     * a spoiled shot does not recover.
     */
    public boolean isSpoiled() {
        return spoiled;
    }

    /**
     * Samples the whole trajectory and rejects shots that leave the world
     * height, reach unloaded chunks, pass through geometry or lose sight of
     * the target.
     */
    public boolean validate(Level level, Entity viewer) {
        if (!usable) return false;
        final int samples = 17;
        Vec3 focus = target.focus(1f);
        double spread = Math.max(0.6, target.size() * 0.6);

        Vec3 previous = null;
        for (int i = 0; i < samples; i++) {
            // Sample steps of 1/16 from t = 0 to t = 1 inclusive.
            double t = (double) i / (samples - 1);
            Vec3 pos = poseAt(t, 1f).pos();

            // Keeps a one-block margin inside the world's vertical limits.
            if (pos.y < level.getMinY() + 1 || pos.y > level.getMaxY() - 1) return false;
            if (!level.isLoaded(BlockPos.containing(pos))) return false;

            // The path between consecutive samples must not pass through geometry.
            if (previous != null) {
                double step = previous.distanceTo(pos);
                if (step > 0.05 && freeDistance(level, viewer, previous, pos) < step) return false;
            }
            previous = pos;

            // The camera needs a clear line to the focus and must not be too close.
            double gap = focus.distanceTo(pos);
            // Both the minimum distance and the line-of-sight check are applied at every sample,
            // not just at the endpoints.
            if (gap < 1.2 || freeDistance(level, viewer, focus, pos) < gap - 0.2) return false;

            // Points around the subject: the view must not end up behind blocks.
            Vec3 left = CamMath.leftOf(pos.subtract(focus)).scale(spread);
            Vec3 up = new Vec3(0, spread, 0);
            int hidden = 0;
            for (Vec3 c : new Vec3[]{focus.add(left), focus.subtract(left),
                    focus.add(up), focus.subtract(up.scale(0.5))}) {
                double need = c.distanceTo(pos);
                if (freeDistance(level, viewer, c, pos) < need - 0.3) hidden++;
            }
            // Losing one point is tolerated; losing two rejects the shot.
            if (hidden >= 2) return false;
        }
        return true;
    }

    // ------------------------------------------------------------------ //
    // Helpers for subclasses
    // ------------------------------------------------------------------ //

    /**
     * Farthest distance along {@code dir} from {@code focus} without hitting
     * geometry, capped at {@code maxDist}. Returns {@code maxDist} when no
     * world or player is loaded.
     */
    protected double freeAlong(Vec3 focus, Vec3 dir, double maxDist) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return maxDist;
        return freeDistance(mc.level, mc.player, focus, focus.add(dir.normalize().scale(maxDist)));
    }

    /**
     * Sample a few random yaws at elevation {@code elev} and return the one
     * whose ray has the most free space within {@code maxDist}. Returns
     * {angle, room}.
     */
    protected double[] roomiestAngle(Vec3 focus, double elev, double maxDist, int candidates) {
        // The first loop iteration tests this yaw; later iterations draw fresh random ones.
        double best = rand(0, Math.PI * 2);
        double bestRoom = -1;
        for (int i = 0; i < candidates; i++) {
            // The bestRoom < 0 check is only true on the first iteration.
            double a = bestRoom < 0 ? best : rand(0, Math.PI * 2);
            double room = freeAlong(focus, CamMath.direction(a, elev), maxDist);
            if (room > bestRoom) {
                bestRoom = room;
                best = a;
            }
            // Stops early, since freeAlong never returns more than maxDist.
            if (bestRoom >= maxDist) break; // fully free: cannot do better
        }
        // bestRoom stays -1 only if candidates is 0 or less.
        return new double[]{best, bestRoom};
    }

    /**
     * Distance from {@code a} toward {@code b} before geometry interrupts the
     * ray. Casts eight slightly offset rays and takes the shortest free
     * distance.
     */
    protected static double freeDistance(Level level, Entity viewer, Vec3 a, Vec3 b) {
        double free = a.distanceTo(b);
        for (int i = 0; i < 8; i++) {
            // The bits of i select the eight corners of a cube with offsets of ±0.10 blocks. This
            // thickens the ray so that thin gaps do not count as free.
            double ox = ((i & 1) * 2 - 1) * 0.10, oy = (((i >> 1) & 1) * 2 - 1) * 0.10,
                    oz = (((i >> 2) & 1) * 2 - 1) * 0.10;
            Vec3 oa = a.add(ox, oy, oz), ob = b.add(ox, oy, oz);
            HitResult hit = level.clip(new ClipContext(
                    oa, ob, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, viewer));
            if (hit.getType() != HitResult.Type.MISS) {
                // Measured from the offset start, which is the same distance along the ray as from
                // a.
                free = Math.min(free, hit.getLocation().distanceTo(oa));
            }
        }
        return free;
    }

    protected double frameDistance() {
        double size = Math.max(0.5, target.size());
        // For example, a size of 1 at scale 1 gives 2.2 + 1.6 = 3.8 blocks. Sizes below 0.5 are
        // treated as 0.5.
        return (2.2 + size * 1.6) * distanceScale;
    }

    protected double rand(double min, double max) {
        return min + rng.nextDouble() * (max - min);
    }

    /** Roll is dropped when roll is not allowed. */
    protected float roll(double degrees) {
        return allowRoll ? (float) degrees : 0f;
    }

    /** Zoom stays at 1 when zoom is not allowed. */
    protected float zoom(double fov) {
        return allowZoom ? (float) fov : 1f;
    }
}
