package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.client.CamMath;
import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Vertical climb above the target: the camera rises from about frame distance to a height capped by
 * the free space above, drifting in a slow arc and moving outward as it rises, always looking at the
 * target. A descent runs the same curve backwards. Zoom eases from roughly neutral to a stronger value.
 */
public final class SkyShot extends Shot {

	private final double low;
	private final double high;
	private final double angle;
	private final double drift;
	private final double offset0;
	private final double offset1;
	private final boolean descend;
	private final double zoom0;
	private final double zoom1;

	public SkyShot(CinemaTarget target, RandomSource rng, long durationMs, boolean allowRoll,
	               boolean allowZoom, double distanceScale) {
		super(target, rng, durationMs, allowRoll, allowZoom, distanceScale);
		// Roughly a third of takes run as a descent.
		descend = rng.nextDouble() < 0.3;
		// The wanted height scales with the distance setting; the free space above the target caps it
		// so the top stays clear.
		final double wanted = rand(55, 110) * Math.max(0.8, Math.min(1.6, distanceScale));
		// Measures the free space straight up from the focus, looking at most the wanted height.
		double free = freeAlong(target.focus(1.0f), new Vec3(0, 1, 0), wanted);
		// The top is held at 88% of the free space. For example, 50 blocks free gives a cap of 44.
		high = Math.min(wanted, free * 0.88);
		low = frameDistance() * rand(0.9, 1.4);
		// Only worth it if the climb clearly outgrows the start height.
		usable = high > Math.max(28, low * 3);
		angle = rand(0, Math.PI * 2);
		// Drifts 8 to 22 degrees around the target over the shot, in a random direction.
		drift = Math.toRadians(rand(8, 22)) * (rng.nextBoolean() ? 1 : -1);
		// The camera moves outward as it rises.
		offset0 = frameDistance() * rand(0.8, 1.2);
		// The end offset scales with the height. For example, a height of 80 gives an offset
		// between 9.6 and 20.8.
		offset1 = high * rand(0.12, 0.26);
		zoom0 = rand(0.95, 1.05);
		zoom1 = rand(1.15, 1.3);
	}

	@Override
	protected CameraPose poseAt(double t, float partialTick) {
		// A descent plays the climb curve backwards, so the height, offset, arc and zoom all run
		// from their end values to their start values.
		double s = CamMath.smoother(descend ? 1 - t : t);
		Vec3 focus = target.focus(partialTick);
		double height = CamMath.lerp(low, high, s);
		double out = CamMath.lerp(offset0, offset1, s);
		// The camera is pushed out horizontally at the drifting angle, then raised by the height.
		Vec3 pos = focus.add(CamMath.direction(angle + drift * s, 0).scale(out)).add(0, height, 0);
		return CameraPose.lookingAt(pos, focus, 0, zoom(CamMath.lerp(zoom0, zoom1, s)));
	}

	@Override
	public String name() {
		return descend ? "sky descent" : "sky climb";
	}
}
