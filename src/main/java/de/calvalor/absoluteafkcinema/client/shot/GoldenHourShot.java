package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Shoots <em>back toward</em> a low sun or moon so the target is backlit. The
 * camera sits on the far side of the target from the light, which is read from
 * {@link EnvironmentAttributes#SUN_ANGLE}, and the view tilts toward the light
 * while the zoom pushes in. The shot needs a low body above the horizon, a clear
 * line from the target to it, and open sky above the target.
 */
public final class GoldenHourShot extends Shot {
    /** Horizontal direction toward the low sun or moon. */
    private final Vec3 lightFlat;
    /** Vertical component of the direction toward the low sun or moon. */
    private final double lightHeight;
    private final boolean available;

    private final double dist;
    private final double sideOffset;
    private final double zoom0;
    private final double zoom1;

    public GoldenHourShot(CinemaTarget target, RandomSource rng, long durationMs,
                          boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);

        Level level = Minecraft.getInstance().level;
        // Without a level or a low light, the shot is unavailable and validate always returns
        // false.
        Vec3 toLight = level != null ? lowLightDirection(level) : null;
        this.available = toLight != null;
        this.lightFlat = this.available
                ? new Vec3(toLight.x, 0, toLight.z).normalize() : new Vec3(1, 0, 0);
        this.lightHeight = this.available ? toLight.y : 0;

        // A medium-wide frame, offset to the side instead of straight behind.
        this.dist = frameDistance() * rand(1.4, 2.2);
        this.sideOffset = rand(-0.6, 0.6);
        this.zoom0 = rand(0.90, 1.0);   // a touch wider at the start
        this.zoom1 = rand(0.60, 0.75);  // a clear push-in toward the target
    }

    /**
     * The direction toward the sun or moon when one of them sits low above the
     * horizon, or null if there is none or the dimension has no sky light.
     * <p>
     * {@link EnvironmentAttributes#SUN_ANGLE} is read as a fraction of a full turn
     * when its magnitude is at most 1, and as degrees otherwise.
     */
    static Vec3 lowLightDirection(Level level) {
        if (!level.dimensionType().hasSkyLight()) return null;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return null;
        Float raw = level.environmentAttributes()
                .getValue(EnvironmentAttributes.SUN_ANGLE, mc.player.position());
        if (raw == null) return null;

        // For example, raw = 0.25 gives π/2 rad, and raw = 90 also gives π/2 rad.
        double rad = Math.abs(raw) <= 1
                ? raw * Math.PI * 2
                : Math.toRadians(raw);
        // The light direction lies in the X-Y plane, so the sun moves across the sky along the X
        // axis.
        Vec3 towardLight = new Vec3(-Math.sin(rad), Math.cos(rad), 0);
        // The moon is opposite the sun; take whichever of them is low above the horizon.
        for (Vec3 candidate : new Vec3[]{towardLight, towardLight.scale(-1)}) {
            // Only elevations with y between 0.05 and 0.5 count as low, roughly 3 to 30 degrees
            // above the horizon.
            if (candidate.y > 0.05 && candidate.y < 0.5) return candidate;
        }
        return null;
    }

    @Override
    public boolean validate(Level level, Entity viewer) {
        if (!this.available || !super.validate(level, viewer)) return false;
        // The target must have a clear line to the light.
        Vec3 focus = this.target.focus(1f);
        // A point 48 blocks toward the light stands in for the light when checking line of sight.
        Vec3 light = focus.add(this.lightFlat.scale(48)).add(0, this.lightHeight * 48, 0);
        HitResult hit = level.clip(new ClipContext(focus, light, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, viewer));
        return hit.getType() == HitResult.Type.MISS
                && level.canSeeSky(BlockPos.containing(focus));
    }

    @Override
    protected CameraPose poseAt(double t, float pt) {
        double e = CamMath.smoother(t);
        Vec3 focus = this.target.focus(pt);
        Vec3 side = CamMath.leftOf(this.lightFlat);
        // Sit on the far side of the target from the light, offset sideways and slightly low.
        Vec3 pos = focus.subtract(this.lightFlat.scale(this.dist)).add(side.scale(this.sideOffset))
                .add(0, -this.target.size() * 0.25, 0);
        // Tilt the view from the target toward a point in the light's direction.
        Vec3 lookAt = CamMath.lerp(focus, focus.add(this.lightFlat.scale(12))
                .add(0, this.lightHeight * 12 + 1.0, 0), e * 0.6);
        return CameraPose.lookingAt(pos, lookAt, 0f, zoom(CamMath.lerp(this.zoom0, this.zoom1, e)));
    }

    @Override
    public String name() {
        return "golden hour";
    }
}
