package de.calvalor.absoluteafkcinema.client.shot;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinema;
import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;
import de.calvalor.absoluteafkcinema.client.scene.Scene;
import de.calvalor.absoluteafkcinema.client.target.BlockTarget;
import de.calvalor.absoluteafkcinema.client.target.CinemaTarget;
import de.calvalor.absoluteafkcinema.client.target.VistaTarget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Random shot construction with situation-aware selection: the scene (place and time of day)
 * re-weights which shots make sense right now, and the previous kind is discounted so it is not
 * repeated back to back.
 */
public final class ShotFactory {

	/**
	 * Four numbers per kind: weight for creature and other non-block targets, weight for block
	 * targets, whether the kind is zoom-driven, and a multiplier on the shot length. Declaration
	 * order matters, because pickKind walks values() in this order and falls through to ORBIT.
	 */
	private enum Kind {
		ORBIT(3, 2.5, false, 1),
		PUSH_IN(2, 3, false, 1),
		LOW_ANGLE(2, 1, false, 1),
		FLY_BY(1.5, 0.8, false, 1),
		CRANE(1.5, 1.5, false, 1.1),
		TRACKING(0.3, 0, false, 1),
		TOP_DOWN(1, 1.2, false, 1),
		OVER_SHOULDER(1.5, 0, false, 1),
		GOLDEN_HOUR(2.5, 0, false, 1.2),
		SKY(1.8, 1.6, false, 1.35),
		HELIX(1.6, 1.2, false, 1.15),
		WORM(1.2, 1.4, false, 1),
		LAVA_SWEEP(1.0, 1.0, false, 1.2),
		CEILING_DROP(1.2, 1.2, false, 1.15),
		VOID_EDGE(1.0, 1.0, false, 1.3),
		CRAWL(1.4, 1.4, false, 1.1),
		STARFIELD(1.1, 0.9, true, 1.4),
		SUNRISE(1.2, 0.8, true, 1.35),
		MOON(0.5, 0.35, true, 1.4),
		REFLECTION(0.55, 0.5, false, 1.2),
		WHIP(0.4, 0.3, false, 0.9),
		STATIC_ZOOM(3, 3, true, 1.4),
		DOLLY_ZOOM(1.8, 1.5, true, 1.2),
		PULL_AWAY(2.2, 1.8, true, 1.6),
		CLOSE_UP(2.0, 2.0, true, 1.1),
		BREATHING(2.5, 2.0, true, 1.3),
		RISE_ZOOM(1.5, 1.2, true, 1.1),
		SLIDE_ZOOM(1.8, 1.5, true, 1.1),
		ARC_ZOOM(1.8, 1.5, true, 1.0),
		VISTA(0.0, 0.0, false, 1.3),
		HORIZON_PAN(0.0, 0.0, true, 1.4);

		/** Base weight for non-block targets. */
		final double creatureWeight;

		/** Base weight for block targets. */
		final double blockWeight;

		/**
		 * True for camera-zoom kinds; pickKind scales their base weight by the zoom bias, or by
		 * 0.25 when zoom is not allowed.
		 */
		final boolean zoomDriven;

		/** Shot length multiplier for this kind. */
		final double durationFactor;

		Kind(double creatureWeight, double blockWeight, boolean zoomDriven, double durationFactor) {
			this.creatureWeight = creatureWeight;
			this.blockWeight = blockWeight;
			this.zoomDriven = zoomDriven;
			this.durationFactor = durationFactor;
		}

		/** The config id for this kind: the enum name in camelCase. */
		String id() {
			// Turns the enum name into camelCase, e.g. LAVA_SWEEP gives "lavaSweep". Renaming a
			// constant changes its config id.
			String[] parts = name().toLowerCase(Locale.ROOT).split("_");
			StringBuilder out = new StringBuilder(parts[0]);
			for (int i = 1; i < parts.length; i++) {
				out.append(Character.toUpperCase(parts[i].charAt(0))).append(parts[i].substring(1));
			}
			return out.toString();
		}
	}

	/** Config ids of every shot kind. */
	public static List<String> shotIds() {
		List<String> ids = new ArrayList<>();
		for (Kind k : Kind.values()) ids.add(k.id());
		return ids;
	}

	private final AbsoluteAfkCinemaConfig cfg = AbsoluteAfkCinemaConfig.INSTANCE;

	/**
	 * Dev mode ({@code -Dabsoluteafkcinema.devCycle=true}): instead of drawing kinds from the weighted
	 * selection, cycle deterministically through a fixed list of kinds, one per take. Kinds switched
	 * off in the config are skipped, as are kinds that do not fit the current subject.
	 */
	public static final boolean DEV_CYCLE = Boolean.getBoolean("absoluteafkcinema.devCycle");

	/**
	 * Kinds served in rotation in dev mode. devCursor is static, so the rotation is shared by
	 * every factory instance.
	 */
	private static final Kind[] DEV_KINDS = {
			Kind.LAVA_SWEEP, Kind.CEILING_DROP, Kind.VOID_EDGE, Kind.CRAWL, Kind.STARFIELD, Kind.SUNRISE};
	private static int devCursor;

	/** The kind forced for one {@link #build} call during dev cycling; {@code null} outside it. */
	private Kind forced;

	/**
	 * Builds a varied shot for the target. {@code lastKind} is the previous take's kind name (from
	 * {@link #kindOf}) and is down-weighted so the same framing is not drawn back to back. Returns
	 * {@code null} if no attempt validates.
	 */
	public Shot create(CinemaTarget target, RandomSource rng, Level level, Entity viewer, String lastKind) {
		Scene scene = Scene.of(level, viewer);
		// Dev cycling skips the weighted draw completely, and lastKind is not used.
		if (DEV_CYCLE) return createCycling(target, rng, level, viewer, scene);

		// Several random attempts; null if nothing fits here.
		for (int attempt = 0; attempt < 16; attempt++) {
			// Each attempt draws a new kind, so a kind that fails validation here does not stop
			// the others being tried.
			Shot shot = build(target, rng, lastKind, scene);
			if (shot != null && shot.validate(level, viewer)) return shot;
		}
		return null;
	}

	/**
	 * Dev mode build: serves the dev kinds in a fixed rotation, one per call, skipping any kind that
	 * does not fit the current subject or is switched off in the config. Logs each kind that is skipped
	 * for not fitting.
	 */
	private Shot createCycling(CinemaTarget target, RandomSource rng, Level level, Entity viewer, Scene scene) {
		// Visits each dev kind at most once per call. After a full lap with nothing fitting it
		// returns null, and the cursor has moved on by the list length.
		for (int skipped = 0; skipped < DEV_KINDS.length; skipped++) {
			Kind kind = DEV_KINDS[devCursor % DEV_KINDS.length];
			devCursor++;
			// A kind switched off in the config must not be cycled into.
			if (cfg.shotWeight(kind.id()) <= 0.0) continue;
			forced = kind;
			try {
				for (int attempt = 0; attempt < 10; attempt++) {
					// An empty lastKind matches no enum name, so no kind is discounted during dev
					// cycling.
					Shot shot = build(target, rng, "", scene);
					if (shot != null && shot.validate(level, viewer)) return shot;
				}
			} finally {
				// Cleared in finally so a failing build cannot leave the kind forced for the next
				// normal create call.
				forced = null;
			}
			AbsoluteAfkCinema.LOGGER.info("[dev] {} does not fit here, skipping to the next", kind);
		}
		return null;
	}

	/** A closer orbit as a safe fallback shot. */
	public Shot fallback(CinemaTarget target, RandomSource rng) {
		// Distance is 70% of the configured scale with a floor of 0.5. For example, 0.6 would give
		// 0.42, which is raised to 0.5. The fallback ignores scene and place.
		return new OrbitShot(target, rng, duration(rng, 1), cfg.allowRoll.get(), cfg.allowZoom.get(),
				Math.max(0.5, cfg.distanceScale.get() * 0.7));
	}

	private Shot build(CinemaTarget target, RandomSource rng, String lastKind, Scene scene) {
		boolean roll = cfg.allowRoll.get();
		boolean zoom = cfg.allowZoom.get();
		// The configured scale is multiplied by the place factor. For example, 1.0 in a cave gives
		// 0.65.
		double scale = cfg.distanceScale.get() * placeDistance(scene.place());
		Kind kind = pickKind(target, rng, lastKind, zoom, scene);
		long duration = duration(rng, kind.durationFactor);

		// A vista target only ever gets one of the two vista shot kinds. Any other drawn kind,
		// such as the ORBIT fallback, becomes a VistaShot here.
		if (target instanceof VistaTarget vista) {
			return kind == Kind.HORIZON_PAN
					? new HorizonPanShot(vista, rng, duration, roll, zoom, scale)
					: new VistaShot(vista, rng, duration, roll, zoom, scale);
		}
		return switch (kind) {
			case ORBIT -> new OrbitShot(target, rng, duration, roll, zoom, scale);
			case PUSH_IN -> new PushInShot(target, rng, duration, roll, zoom, scale);
			case LOW_ANGLE -> new LowAnglePanShot(target, rng, duration, roll, zoom, scale);
			case FLY_BY -> new FlyByShot(target, rng, duration, roll, zoom, scale);
			case CRANE -> new CraneShot(target, rng, duration, roll, zoom, scale);
			case TRACKING -> new TrackingShot(target, rng, duration, roll, zoom, scale);
			case TOP_DOWN -> new TopDownShot(target, rng, duration, roll, zoom, scale);
			case OVER_SHOULDER -> new OverShoulderShot(target, rng, duration, roll, zoom, scale);
			case GOLDEN_HOUR -> new GoldenHourShot(target, rng, duration, roll, zoom, scale);
			case SKY -> new SkyShot(target, rng, duration, roll, zoom, scale);
			case HELIX -> new HelixShot(target, rng, duration, roll, zoom, scale);
			case WORM -> new WormShot(target, rng, duration, roll, zoom, scale);
			case LAVA_SWEEP -> new LavaSweepShot(target, rng, duration, roll, zoom, scale);
			case CEILING_DROP -> new CeilingDropShot(target, rng, duration, roll, zoom, scale);
			case VOID_EDGE -> new VoidEdgeShot(target, rng, duration, roll, zoom, scale);
			case CRAWL -> new CrawlShot(target, rng, duration, roll, zoom, scale);
			case STARFIELD -> new StarfieldShot(target, rng, duration, roll, zoom, scale);
			case SUNRISE -> new SunriseShot(target, rng, duration, roll, zoom, scale);
			case MOON -> new MoonShot(target, rng, duration, roll, zoom, scale);
			case REFLECTION -> new ReflectionShot(target, rng, duration, roll, zoom, scale);
			case WHIP -> new WhipShot(target, rng, duration, roll, zoom, scale);
			case STATIC_ZOOM -> new StaticZoomShot(target, rng, duration, roll, zoom, scale);
			case DOLLY_ZOOM -> new DollyZoomShot(target, rng, duration, roll, zoom, scale);
			case PULL_AWAY -> new PullAwayShot(target, rng, duration, roll, zoom, scale);
			case CLOSE_UP -> new CloseUpShot(target, rng, duration, roll, zoom, scale);
			case BREATHING -> new BreathingShot(target, rng, duration, roll, zoom, scale);
			case RISE_ZOOM -> new RiseZoomShot(target, rng, duration, roll, zoom, scale);
			case SLIDE_ZOOM -> new SlideZoomShot(target, rng, duration, roll, zoom, scale);
			case ARC_ZOOM -> new ArcZoomShot(target, rng, duration, roll, zoom, scale);
			// Vista kinds have zero base weight and are only weighted for vista targets, which
			// return above. They can still reach here through the total <= 0 fallback or the dev
			// cycle, and then build returns null.
			case VISTA, HORIZON_PAN -> null;
		};
	}

	private Kind pickKind(CinemaTarget target, RandomSource rng, String lastKind, boolean zoomAllowed, Scene scene) {
		// A forced kind skips all weighting, including the place factor and the fit checks.
		// Validation is the only filter left.
		if (forced != null) return forced;
		double[] w = new double[Kind.values().length];
		if (target instanceof VistaTarget) {
			// Vista weights do not use the per-kind base weights, which are zero for these two
			// kinds.
			w[Kind.VISTA.ordinal()] = 2.0 * cfg.shotWeight(Kind.VISTA.id()) * placeFactor(Kind.VISTA, scene);
			w[Kind.HORIZON_PAN.ordinal()] =
					(zoomAllowed ? 2.0 : 1.0) * cfg.shotWeight(Kind.HORIZON_PAN.id()) * placeFactor(Kind.HORIZON_PAN, scene);
		} else {
			boolean block = target instanceof BlockTarget;
			double bias = cfg.zoomBias.get();
			for (Kind k : Kind.values()) {
				double base = block ? k.blockWeight : k.creatureWeight;
				// Zoom-driven kinds follow the zoom bias, or are heavily discounted without zoom.
				if (k.zoomDriven) base *= zoomAllowed ? bias : 0.25;
				w[k.ordinal()] = base * cfg.shotWeight(k.id()) * placeFactor(k, scene);
			}
			// This replaces the computed weight: the zoom handling is dropped for a moving target,
			// and only the config weight and the place factor remain.
			if (target.isMoving()) w[Kind.TRACKING.ordinal()] = 3.0 * cfg.shotWeight(Kind.TRACKING.id()) * placeFactor(Kind.TRACKING, scene);
			if (!OverShoulderShot.fits(target)) w[Kind.OVER_SHOULDER.ordinal()] = 0;
			// Golden hour and moon shots need a loaded level with a usable light direction.
			Level level = Minecraft.getInstance().level;
			if (level == null || GoldenHourShot.lowLightDirection(level) == null) w[Kind.GOLDEN_HOUR.ordinal()] = 0;
			if (level == null || MoonShot.moonDirection(level) == null) w[Kind.MOON.ordinal()] = 0;
			// Static and dolly zoom are removed outright without zoom; the other zoom-driven kinds
			// keep only the 0.25 discount.
			if (!zoomAllowed) {
				w[Kind.STATIC_ZOOM.ordinal()] = 0;
				w[Kind.DOLLY_ZOOM.ordinal()] = 0;
			}
		}
		// Discount the previous kind so it is not repeated back to back.
		for (Kind k : Kind.values()) {
			// Matching ignores case, so names from kindOf match. For example, a weight of 2.0
			// becomes 0.3.
			if (k.name().equalsIgnoreCase(lastKind)) w[k.ordinal()] *= 0.15;
		}
		double total = 0.0;
		for (double v : w) total += v;
		// With every weight at zero there is nothing to draw, so a fixed default is returned. This
		// can include a config that switches every kind off.
		if (total <= 0.0) return target instanceof VistaTarget ? Kind.VISTA : Kind.ORBIT;
		// Walks the cumulative weights. With weights [1, 3] and r = 2.5, the first kind leaves 1.5
		// and the second reaches -1.5, so the second kind is chosen. A zero-weight kind can only
		// be chosen if r is already exactly zero.
		double r = rng.nextDouble() * total;
		for (Kind k : Kind.values()) {
			r -= w[k.ordinal()];
			if (r <= 0.0) return k;
		}
		// Reached only when floating-point rounding leaves r slightly above zero after the last
		// kind.
		return Kind.ORBIT;
	}

	/** Distance scale per place: tighter underground and in the Nether, wider in the End. */
	private static double placeDistance(Scene.Place place) {
		return switch (place) {
			case CAVE, DEEP_DARK -> 0.65;
			case NETHER -> 0.9;
			case END -> 1.1;
			case SURFACE -> 1.0;
		};
	}

	/** Per-kind weight factor for the current place and time of day. */
	private static double placeFactor(Kind kind, Scene scene) {
		Scene.Place place = scene.place();
		Scene.Daylight time = scene.time();
		return switch (kind) {
			// Ceiling drops only where there is a ceiling: caves and the Nether.
			case CEILING_DROP -> switch (place) {
				case SURFACE -> 0.0;
				case END -> 0.0;
				case NETHER -> 3.0;
				case CAVE, DEEP_DARK -> 2.2;
			};
			case LAVA_SWEEP -> switch (place) {
				case NETHER -> 3.0;
				case CAVE, DEEP_DARK -> 1.3;
				case SURFACE -> 0.3;
				case END -> 0.0;
			};
			// Void edges are strongly favoured in the End.
			case VOID_EDGE -> switch (place) {
				case END -> 3.2;
				case CAVE, DEEP_DARK -> 0.5;
				case NETHER -> 0.6;
				case SURFACE -> 0.5;
			};
			// The crawl is for caves and the Nether; none on the surface or in the End.
			case CRAWL -> switch (place) {
				case CAVE -> 3.0;
				case DEEP_DARK -> 3.4;
				case NETHER -> 1.4;
				case END, SURFACE -> 0.0;
			};
			// Stars only in the End or on the surface at night.
			case STARFIELD -> switch (place) {
				case END -> 2.6;
				case SURFACE -> time == Scene.Daylight.NIGHT ? 2.4 : 0.0;
				// Covers the cave, deep dark and Nether places.
				default -> 0.0;
			};
			case SUNRISE -> place == Scene.Place.SURFACE
					&& (time == Scene.Daylight.DAWN || time == Scene.Daylight.DUSK) ? 3.0 : 0.0;
			// All other kinds use the per-place tables, and the surface is always neutral.
			default -> switch (place) {
				case CAVE, DEEP_DARK -> underground(kind);
				case NETHER -> nether(kind);
				case END -> end(kind);
				case SURFACE -> 1.0;
			};
		};
	}

	private static double underground(Kind kind) {
		return switch (kind) {
			case ORBIT, PUSH_IN, WORM -> 1.5;
			// Wide and overhead moves have little room underground.
			case FLY_BY, CRANE, SKY, HELIX -> 0.15;
			case TOP_DOWN -> 0.4;
			// No sun or moon underground.
			case GOLDEN_HOUR, MOON -> 0.0;
			case REFLECTION -> 0.6;
			case WHIP -> 1.2;
			case STATIC_ZOOM, CLOSE_UP, BREATHING -> 1.25;
			case PULL_AWAY -> 0.5;
			case VISTA, HORIZON_PAN -> 0.35;
			default -> 1.0;
		};
	}

	private static double nether(Kind kind) {
		return switch (kind) {
			case LOW_ANGLE -> 1.6;
			case FLY_BY -> 1.4;
			case CRANE -> 0.3;
			case TOP_DOWN -> 0.6;
			// No usable sky in the Nether.
			case GOLDEN_HOUR, SKY, MOON -> 0.0;
			case HELIX -> 0.5;
			case REFLECTION -> 0.2;
			case WORM -> 1.5;
			case CLOSE_UP -> 1.3;
			default -> 1.0;
		};
	}

	private static double end(Kind kind) {
		return switch (kind) {
			case FLY_BY, CRANE, HELIX -> 1.4;
			case PULL_AWAY, TOP_DOWN -> 1.8;
			case GOLDEN_HOUR, MOON -> 0.0;
			case WORM -> 0.6;
			case REFLECTION -> 0.2;
			case VISTA -> 2.0;
			case HORIZON_PAN -> 1.6;
			default -> 1.0;
		};
	}

	/**
	 * A uniform length in [min, max] seconds, in milliseconds, times the kind factor. If max is
	 * below min, it is raised to min. For example, min 8, max 12, draw 0.5, factor 1.2 gives 12000
	 * ms.
	 */
	private long duration(RandomSource rng, double factor) {
		int min = cfg.minShotSeconds.get();
		int max = Math.max(min, cfg.maxShotSeconds.get());
		return (long) ((min + rng.nextDouble() * (max - min)) * 1000 * factor);
	}

	/** The kind name of a shot, matching {@link Kind#name()}; empty if unknown. */
	public static String kindOf(Shot shot) {
		// These checks must stay in step with build. If a new shot subclasses another shot, its
		// check has to come before its parent's.
		if (shot instanceof OrbitShot) return Kind.ORBIT.name();
		if (shot instanceof PushInShot) return Kind.PUSH_IN.name();
		if (shot instanceof LowAnglePanShot) return Kind.LOW_ANGLE.name();
		if (shot instanceof FlyByShot) return Kind.FLY_BY.name();
		if (shot instanceof CraneShot) return Kind.CRANE.name();
		if (shot instanceof TrackingShot) return Kind.TRACKING.name();
		if (shot instanceof TopDownShot) return Kind.TOP_DOWN.name();
		if (shot instanceof OverShoulderShot) return Kind.OVER_SHOULDER.name();
		if (shot instanceof GoldenHourShot) return Kind.GOLDEN_HOUR.name();
		if (shot instanceof SkyShot) return Kind.SKY.name();
		if (shot instanceof HelixShot) return Kind.HELIX.name();
		if (shot instanceof WormShot) return Kind.WORM.name();
		if (shot instanceof LavaSweepShot) return Kind.LAVA_SWEEP.name();
		if (shot instanceof CeilingDropShot) return Kind.CEILING_DROP.name();
		if (shot instanceof VoidEdgeShot) return Kind.VOID_EDGE.name();
		if (shot instanceof CrawlShot) return Kind.CRAWL.name();
		if (shot instanceof StarfieldShot) return Kind.STARFIELD.name();
		if (shot instanceof SunriseShot) return Kind.SUNRISE.name();
		if (shot instanceof MoonShot) return Kind.MOON.name();
		if (shot instanceof ReflectionShot) return Kind.REFLECTION.name();
		if (shot instanceof WhipShot) return Kind.WHIP.name();
		if (shot instanceof StaticZoomShot) return Kind.STATIC_ZOOM.name();
		if (shot instanceof DollyZoomShot) return Kind.DOLLY_ZOOM.name();
		if (shot instanceof PullAwayShot) return Kind.PULL_AWAY.name();
		if (shot instanceof CloseUpShot) return Kind.CLOSE_UP.name();
		if (shot instanceof BreathingShot) return Kind.BREATHING.name();
		if (shot instanceof RiseZoomShot) return Kind.RISE_ZOOM.name();
		if (shot instanceof SlideZoomShot) return Kind.SLIDE_ZOOM.name();
		if (shot instanceof ArcZoomShot) return Kind.ARC_ZOOM.name();
		if (shot instanceof VistaShot) return Kind.VISTA.name();
		if (shot instanceof HorizonPanShot) return Kind.HORIZON_PAN.name();
		return "";
	}
}
