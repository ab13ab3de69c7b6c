// Stand-in for Minecraft's BlockState (stubs/): one state per block here.
package net.minecraft.world.level.block.state;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean is(TagKey<Block> tag) { return tag.contains(block); }
    /**
     * Only AIR counts here, unlike Minecraft, which also counts cave air and void air.
     */
    public boolean isAir() { return block == Blocks.AIR; }
    public int getLightEmission() { return block.lightEmission(); }
}
