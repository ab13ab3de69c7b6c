// Stand-in for Minecraft's BlockTags (stubs/).
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockTags {
    public static final TagKey<Block> CAMPFIRES = TagKey.of(Blocks.CAMPFIRE, Blocks.SOUL_CAMPFIRE);
    public static final TagKey<Block> FLOWERS = TagKey.of(Blocks.POPPY, Blocks.DANDELION, Blocks.FLOWERING_AZALEA);
    /**
     * Minecraft's tag has all banners; here only white.
     */
    public static final TagKey<Block> BANNERS = TagKey.of(Blocks.WHITE_BANNER);

    private BlockTags() {}
}
