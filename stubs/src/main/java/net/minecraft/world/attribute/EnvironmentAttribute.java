// Stand-in for Minecraft's EnvironmentAttribute (stubs/): a named value the world gives per position.
package net.minecraft.world.attribute;

public record EnvironmentAttribute<T>(String name) {
}
