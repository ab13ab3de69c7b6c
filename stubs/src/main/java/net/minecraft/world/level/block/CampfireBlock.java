// Stand-in for Minecraft's CampfireBlock (stubs/); the world's campfires burn.
package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class CampfireBlock extends Block {
    CampfireBlock(String name) {
        super(name, true, 15);
    }

    public static boolean isLitCampfire(BlockState state) {
        return state.is(BlockTags.CAMPFIRES) && state.getLightEmission() > 0;
    }
}
