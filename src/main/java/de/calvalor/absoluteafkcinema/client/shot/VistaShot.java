package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.VistaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * The camera starts behind the player and cranes up and forward along the
 * vista direction, while the gaze moves from the player out toward the
 * horizon. Anchored to the player rather than to the background.
 */
public final class VistaShot extends Shot {

    private final VistaTarget vista;
    private final Vec3 dir;
    private final Vec3 side;
    private final double sideOffset;
    private final double lookDistance;

    public VistaShot(VistaTarget target, RandomSource rng, long durationMs,
                     boolean allowRoll, boolean allowZoom, double distanceScale) {
        super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
        this.vista = target;
        this.dir = target.direction();
        this.side = CamMath.leftOf(dir);
        this.sideOffset = rand(0.8, 1.6) * (rng.nextBoolean() ? 1 : -1);
        // Look target stays within 60 percent of the vista distance and never beyond 48 blocks.
        this.lookDistance = Math.min(target.distance() * 0.6, 48.0);
    }

    @Override
    protected CameraPose poseAt(double t, float pt) {
        double s = CamMath.smoother(t);
        Vec3 player = vista.focus(pt);
        // Moves along the vista direction and climbs, with a sideways offset
        // that shrinks over the shot.
        double backDist = CamMath.lerp(-3.2, 5.0, s);
        Vec3 pos = player.add(dir.scale(backDist))
                .add(side.scale(sideOffset * (1.0 - s * 0.5)))
                .add(0, CamMath.lerp(1.0, 7.5, s), 0);
        // The gaze shifts from the player toward a point on the horizon.
        Vec3 horizon = player.add(dir.scale(lookDistance)).add(0, 2.0, 0);
        // easeIn keeps the gaze on the player early and shifts it to the horizon late.
        Vec3 look = CamMath.lerp(player, horizon, CamMath.easeIn(s));
        // Zoom widens slightly past 1, opposite to most shots, to open the reveal.
        return CameraPose.lookingAt(pos, look, 0.0F, zoom(CamMath.lerp(1.0, 1.12, s)));
    }

    @Override
    public String name() { return "vista reveal"; }
}
