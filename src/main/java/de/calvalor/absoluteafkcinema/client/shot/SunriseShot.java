package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.scene.Sky;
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
 * The camera stands on the far side of the subject from the sun and looks
 * past it toward the sun near the horizon, sliding sideways across the sun
 * line while the zoom changes. Only available while the sun is low.
 */
public final class SunriseShot extends Shot {

    private final Vec3 sunFlat;
    private final double sunHeight;
    private final double dist;
    private final double drift;
    private final double eyeLift;
    private final double zoom0;
    private final double zoom1;
    private final boolean available;

    public SunriseShot(CinemaTarget target, RandomSource rng, long durationMs,
                       boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        var level = Minecraft.getInstance().level;
        // Without a loaded level the shot is unavailable, and the fallback direction and height
        // below are placeholders validate never lets through.
        Vec3 sun = level != null ? sunDirection(level) : null;
        this.available = sun != null;

        // The sun direction is frozen when the shot is created.
        this.sunFlat = available ? new Vec3(sun.x, 0, sun.z).normalize() : new Vec3(1, 0, 0);
        // Height is the vertical part of the unit sun vector, between -0.06 and 0.3 when
        // available.
        this.sunHeight = available ? sun.y : 0.1;

        this.dist = frameDistance() * rand(1.6, 2.4);
        this.drift = frameDistance() * rand(0.5, 1.1) * (rng.nextBoolean() ? 1 : -1);
        this.eyeLift = target.size() * rand(0.3, 0.7);
        this.zoom0 = rand(0.85, 0.95);
        this.zoom1 = rand(0.7, 0.82);
    }

    /** Unit vector toward the sun; null without sky light, unknown sun angle, or sun not near the horizon. */
    static Vec3 sunDirection(Level level) {
        if (!level.dimensionType().hasSkyLight()) return null; // no sky light, no sun
        Double theta = Sky.sunAngle(level);
        if (theta == null) return null;
        // Sun rotates in the x-y plane: theta 0 puts it straight up, so near-horizon sun lies
        // along negative or positive x.
        Vec3 sun = new Vec3(-Math.sin(theta), Math.cos(theta), 0);
        // Low or just-set sun only; a higher sun would put the look point far above the frame.
        return sun.y > -0.06 && sun.y < 0.3 ? sun : null; // roughly horizon-level only
    }

    @Override
    public boolean validate(Level level, Entity viewer) {
        if (!available || !super.validate(level, viewer)) return false;
        Vec3 from = target.focus(1.0F);
        if (!level.canSeeSky(BlockPos.containing(from))) return false; // sun would be behind the roof
        // Clip toward the sun so terrain blocking it is caught too.
        Vec3 to = from.add(sunFlat.scale(60.0)).add(0, Math.max(0.05, sunHeight) * 60.0, 0);
        var hit = level.clip(new ClipContext(from, to, ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE, viewer));
        // Any block hit along the ray, counting visual shapes and ignoring fluids, rejects the
        // shot.
        return hit.getType() == HitResult.Type.MISS;
    }

    @Override
    protected CameraPose poseAt(double t, float pt) {
        double s = CamMath.smoother(t);
        Vec3 focus = target.focus(pt);
        // The path runs across the sun line from one side to the other.
        Vec3 across = CamMath.leftOf(sunFlat);
        // Camera sits opposite the sun, so the subject is backlit between camera and sun.
        Vec3 pos = focus.subtract(sunFlat.scale(dist))
                .add(across.scale(CamMath.lerp(-drift, drift, s)))
                .add(0, eyeLift, 0);
        // Look point is raised only for a sun above the horizon; a negative height is clamped to
        // level.
        Vec3 look = focus.add(sunFlat.scale(dist * 0.9)).add(0, Math.max(0, sunHeight) * dist * 0.9, 0);
        return CameraPose.lookingAt(pos, look, roll(0.0), zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override
    public String name() { return "sunrise"; }
}
