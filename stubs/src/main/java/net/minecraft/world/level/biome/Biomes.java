// Stand-in for Minecraft's Biomes (stubs/).
package net.minecraft.world.level.biome;

import net.minecraft.resources.ResourceKey;

/**
 * Holds four keys, while Minecraft's Biomes holds one for every vanilla biome.
 */
public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = ResourceKey.of("plains");
    public static final ResourceKey<Biome> DEEP_DARK = ResourceKey.of("deep_dark");
    public static final ResourceKey<Biome> NETHER_WASTES = ResourceKey.of("nether_wastes");
    public static final ResourceKey<Biome> THE_END = ResourceKey.of("the_end");

    private Biomes() {}
}
