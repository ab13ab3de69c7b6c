package de.calvalor.absoluteafkcinema.client.scene;

import net.minecraft.client.Minecraft;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.Level;

/** Reads the sun's position on the client. */
public final class Sky {

    private Sky() {
    }

    /**
     * The sun's angle in radians, or null where the level has no sky light,
     * there is no player, or no angle is given.
     *
     * The angle comes from the environment attributes.
     */
    public static Double sunAngle(Level level) {
        // Skyless levels have no sun, so no angle is given.
        if (!level.dimensionType().hasSkyLight()) {
            return null;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return null;
        }
        // Sampled where the player stands.
        Float angle = level.environmentAttributes()
                .getValue(EnvironmentAttributes.SUN_ANGLE, mc.player.position());
        if (angle == null) {
            return null;
        }
        // A value of 0.5 turns into pi radians, while 90 turns into pi over two; exactly 1 is
        // still read as a full turn.
        return Math.abs(angle) <= 1f
                // Values within one are read as fractions of a full turn, others as degrees.
                ? angle * Math.PI * 2
                : Math.toRadians(angle);
    }
}
