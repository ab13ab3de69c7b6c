/*
 * Frames the target against the moon. The constructor asks moonDirection for a direction; when
 * there is none, available is false, fallback values fill the fields, and validate rejects the
 * shot. validate also requires open sky at the focus and a clear ray 40 out toward the moon.
 * poseAt puts the camera on the side of the focus away from the moon and slightly below it, then
 * swings the look from the focus toward the moon while zoom falls from about 1 to about 0.5.
 */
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
 * The camera sits on the far side of the player from the moon and tilts slowly
 * from the player up toward the moon while zooming in.
 */
public final class MoonShot extends Shot {
    private final Vec3 moonFlat;
    private final double moonHeight;
    private final boolean available;
    private final double dist, side, zoom0, zoom1;

    public MoonShot(CinemaTarget target, RandomSource rng, long durationMs, boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        Level level = Minecraft.getInstance().level;
        Vec3 moon = level != null ? moonDirection(level) : null;
        this.available = moon != null;
        // The direction is split: moonFlat holds its normalized horizontal part and moonHeight its
        // y, so a point d along it is moonFlat * d plus moonHeight * d upward.
        this.moonFlat = available ? new Vec3(moon.x, 0, moon.z).normalize() : new Vec3(1, 0, 0);
        this.moonHeight = available ? moon.y : 1.0;
        this.dist = frameDistance() * rand(1.1, 1.8);
        this.side = rand(-0.5, 0.5);
        this.zoom0 = rand(0.95, 1.05);
        this.zoom1 = rand(0.42, 0.55);
    }

    /** Opposite of the sun; null without skylight, without a player, or when the moon is low. */
    static Vec3 moonDirection(Level level) {
        if (!level.dimensionType().hasSkyLight()) return null;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return null;
        Float angle = level.environmentAttributes().getValue(EnvironmentAttributes.SUN_ANGLE, mc.player.position());
        if (angle == null) return null;
        // SUN_ANGLE is read as a fraction of a full turn when its magnitude is at most 1 and as
        // degrees otherwise, e.g. 0.25 gives theta PI/2, the same as 90.
        double theta = Math.abs(angle) <= 1.0f ? angle * Math.PI * 2.0 : Math.toRadians(angle);
        // At theta 0 the sun points straight up and the moon straight down; at PI/2 the sun is
        // (-1,0,0) and the moon (1,0,0), which has y 0 and is rejected below.
        Vec3 sun = new Vec3(-Math.sin(theta), Math.cos(theta), 0);
        Vec3 moon = sun.scale(-1.0);
        // The moon must have y above 0.3, about 17.5 degrees above the horizon for this unit
        // vector.
        return moon.y > 0.3 ? moon : null;
    }

    @Override
    public boolean validate(Level level, Entity viewer) {
        if (!available || !super.validate(level, viewer)) return false;
        Vec3 from = target.focus(1.0f);
        // The sky check looks only at the focus block; the clip below then traces the path toward
        // the moon for visual block shapes and ignores fluids.
        if (!level.canSeeSky(BlockPos.containing(from))) return false;
        Vec3 to = from.add(moonFlat.scale(40.0)).add(0, moonHeight * 40.0, 0);
        return level.clip(new ClipContext(from, to, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, viewer))
                .getType() == HitResult.Type.MISS;
    }

    @Override
    protected CameraPose poseAt(double t, float partialTick) {
        double s = CamMath.smoother(t);
        Vec3 focus = target.focus(partialTick);
        Vec3 across = CamMath.leftOf(moonFlat);
        // Subtracting moonFlat puts the camera on the far side of the focus from the moon, and
        // lowering it by 0.3 of the target size makes it look up.
        Vec3 pos = focus.subtract(moonFlat.scale(dist)).add(across.scale(side)).add(0, -target.size() * 0.3, 0);
        Vec3 moonPoint = pos.add(moonFlat.scale(30.0)).add(0, moonHeight * 30.0, 0);
        // The eased factor stops at 0.92, so at the end the look point is 92 percent of the way
        // from the focus to moonPoint.
        Vec3 look = CamMath.lerp(focus, moonPoint, CamMath.easeIn(s) * 0.92);
        return CameraPose.lookingAt(pos, look, 0f, zoom(CamMath.lerp(zoom0, zoom1, s)));
    }

    @Override public String name() { return "moon"; }
}
