// Stand-in for Minecraft's Biome (stubs/).
package net.minecraft.world.level.biome;

public final class Biome {
    private Biome() {}
}
