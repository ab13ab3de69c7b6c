// Stand-in for Minecraft's DimensionType (stubs/).
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, boolean hasCeiling) {
}
