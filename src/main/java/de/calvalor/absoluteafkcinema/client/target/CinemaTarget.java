package de.calvalor.absoluteafkcinema.client.target;

import net.minecraft.world.phys.Vec3;

/**
 * Something interesting the camera can look at. Positions take a partial tick,
 * so the subject can move while the camera stares.
 */
public interface CinemaTarget {
    /** The main focus point, e.g. a block center or an eye position. */
    Vec3 focus(float partialTick);

    /** A point at the "feet" of the subject. */
    Vec3 base(float partialTick);

    /** Rough world-size in blocks. */
    double size();

    /** Whether the target still exists in the client world. */
    boolean isValid();

    /** Identity key used for the "do not film the same thing twice" history. */
    Object key();

    /** True when the subject itself moves. */
    default boolean isMoving() {
        // Static by default; only targets that override velocity report movement.
        return false;
    }

    /** Velocity of the subject, zero for static subjects. */
    default Vec3 velocity() {
        return Vec3.ZERO;
    }

    /**
     * The direction the subject is facing (horizontal plane). {@code null} when
     * the target has no orientation.
     */
    default Vec3 lookDirection(float partialTick) {
        // Callers must handle null, which is what every target without a facing returns here.
        return null;
    }

    /** A close-up point; defaults to the main focus. */
    default Vec3 closeUpFocus(float partialTick) {
        // Targets without a distinct close-up point are framed the same way up close as from afar.
        return focus(partialTick);
    }

    /** Short human readable label. */
    String describe();
}
