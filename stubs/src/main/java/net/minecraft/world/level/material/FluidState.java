// Stand-in for Minecraft's FluidState (stubs/): the fluid in a block, all of it source here.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public record FluidState(Fluid fluid) {
    public boolean is(TagKey<Fluid> tag) { return tag.contains(fluid); }
    public boolean isEmpty() { return fluid == Fluids.EMPTY; }
    public boolean isSource() { return !isEmpty(); }
}
