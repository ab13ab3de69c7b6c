package de.calvalor.absoluteafkcinema.client.compat;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinema;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/**
 * Bridge to Perspective API, an optional mod. While the cinema borrows the camera, the
 * Perspective API is switched off, and afterwards it is switched back on if it was on before.
 *
 * Reached by reflection so that the mod does not have to be installed.
 */
public final class PerspectiveApiCompat {
	/**
	 * Only this class name is probed. When it or either method is missing, the matching handle
	 * stays null and present() reports false.
	 */
	private static final String CLASS = "io.github.leawind.perspectiveapi.api.PerspectiveAPI";

	/**
	 * Both handles are resolved once, when the class loads. Every public method checks present()
	 * before using them.
	 */
	private static final MethodHandle IS_ENABLED = handle("isEnabled", boolean.class);
	private static final MethodHandle SET_ENABLED = handle("setEnabled", void.class, boolean.class);

	/** What the user had, so it can be put back exactly as it was. */
	private static boolean wasEnabled = true;
	/**
	 * True from a standDown() that read the state until the next release(). This keeps a second
	 * standDown() from recording "off" as the user's own setting.
	 */
	private static boolean borrowed = false;
	/** Logged only the first time. */
	private static boolean announced = false;

	private PerspectiveApiCompat() {
	}

	public static boolean present() {
		return IS_ENABLED != null && SET_ENABLED != null;
	}

	/**
	 * Turns the Perspective API off, remembering whether it was on. Does nothing while already
	 * borrowed, so a second call cannot overwrite the original state.
	 */
	public static void standDown() {
		if (!present() || borrowed) return;
		try {
			// invokeExact needs the call-site type to match the handle exactly, so the result is
			// cast to boolean, not Boolean.
			wasEnabled = (boolean) IS_ENABLED.invokeExact();
			if (wasEnabled) {
				SET_ENABLED.invokeExact(false);
				if (!announced) {
					announced = true;
					// The state is read back to log whether the switch actually took effect.
					boolean off = !(boolean) IS_ENABLED.invokeExact();
					AbsoluteAfkCinema.LOGGER.info("Perspective API stood down for the cinema (off: {})", off);
				}
			}
			// Only set once the state has been read. If isEnabled throws, release() does nothing
			// and the next standDown() tries again.
			borrowed = true;
		} catch (Throwable t) {
			AbsoluteAfkCinema.LOGGER.warn("Could not reach the Perspective API: {}", t.toString());
		}
	}

	/** Gives the Perspective API back, turning it on again if it was on before. */
	public static void release() {
		if (!present() || !borrowed) return;
		// Cleared before the call, so a failing setEnabled still ends the borrow and is not
		// retried.
		borrowed = false;
		try {
			if (wasEnabled) SET_ENABLED.invokeExact(true);
		} catch (Throwable t) {
			AbsoluteAfkCinema.LOGGER.warn("Could not hand the Perspective API back: {}", t.toString());
		}
	}

	/**
	 * Returns null on every failure, so a missing or changed mod never breaks class
	 * initialisation.
	 */
	private static MethodHandle handle(String name, Class<?> returns, Class<?>... takes) {
		try {
			Class<?> api = Class.forName(CLASS);
			return MethodHandles.lookup().findStatic(api, name, MethodType.methodType(returns, takes));
		} catch (ClassNotFoundException e) {
			// The common case: simply not installed.
			return null;
		} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
			// Installed, but not with the expected signature.
			AbsoluteAfkCinema.LOGGER.info("Perspective API is here but {} is not what was expected: {}", name, e.toString());
			return null;
		}
	}
}
