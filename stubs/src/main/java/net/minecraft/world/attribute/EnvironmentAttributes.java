// Stand-in for Minecraft's EnvironmentAttributes (stubs/).
package net.minecraft.world.attribute;

public final class EnvironmentAttributes {
    /** The sun's angle as a fraction of a full turn, 0 at noon. */
    public static final EnvironmentAttribute<Float> SUN_ANGLE = new EnvironmentAttribute<>("sun_angle");

    private EnvironmentAttributes() {}
}
