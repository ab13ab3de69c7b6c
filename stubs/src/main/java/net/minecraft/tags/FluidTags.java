// Stand-in for Minecraft's FluidTags (stubs/).
package net.minecraft.tags;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidTags {
    public static final TagKey<Fluid> LAVA = TagKey.of(Fluids.LAVA);
    public static final TagKey<Fluid> WATER = TagKey.of(Fluids.WATER);

    private FluidTags() {}
}
