// Stand-in for Minecraft's Block (stubs/): whether it stops rays, its light and its fluid.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public class Block {
    final String name;
    final boolean solid;
    final int light;
    final Fluid fluid;
    /**
     * A block has just this one state, unlike Minecraft, where a block's properties give it many
     * states.
     */
    private final BlockState state;

    public Block(String name, boolean solid, int light, Fluid fluid) {
        this.name = name;
        this.solid = solid;
        this.light = light;
        this.fluid = fluid;
        this.state = new BlockState(this);
    }

    Block(String name, boolean solid, int light) {
        this(name, solid, light, Fluids.EMPTY);
    }

    public String getDescriptionId() { return "block.minecraft." + name; }
    public BlockState defaultBlockState() { return state; }
    public boolean isSolid() { return solid; }
    public int lightEmission() { return light; }
    public Fluid fluid() { return fluid; }
}
