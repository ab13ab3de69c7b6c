// Stand-in for Minecraft's environment attribute lookup (stubs/).
package net.minecraft.world.attribute;

import net.minecraft.world.phys.Vec3;

public interface EnvironmentAttributeReader {
    <T> T getValue(EnvironmentAttribute<T> attribute, Vec3 pos);
}
