package de.calvalor.absoluteafkcinema.client;

/**
 * Cinema hooks added to {@link net.minecraft.client.Camera}.
 */
public interface CinemaCamera {

    /** Applies the cinema pose for this frame; returns whether one was applied. */
    boolean absoluteafkcinema$applyPose(float partialTick);

    /**
     * The yaw this camera last used, in degrees.
     */
    float absoluteafkcinema$yaw();

    float absoluteafkcinema$pitch();
}
