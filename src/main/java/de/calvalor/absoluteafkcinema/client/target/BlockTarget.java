package de.calvalor.absoluteafkcinema.client.target;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/**
 * A block worth filming from a distance: campfires, torches, beacons, portals,
 * lecterns... Only used while it is still the right block (a broken portal is
 * not interesting anymore).
 */
public final class BlockTarget implements CinemaTarget {
    private final BlockPos pos;
    private final Block block;
    private final Vec3 center;

    public BlockTarget(BlockPos pos, Block block) {
        // Copied to an immutable position so a caller reusing a mutable position cannot move the
        // target afterwards.
        this.pos = pos.immutable();
        this.block = block;
        // Cached once, since a block target never moves.
        this.center = Vec3.atCenterOf(pos);
    }

    public BlockPos pos() {
        return pos;
    }

    @Override
    public Vec3 focus(float partialTick) {
        return center;
    }

    @Override
    public Vec3 base(float partialTick) {
        return Vec3.atBottomCenterOf(pos);
    }

    @Override
    public double size() {
        return 1.0;
    }

    @Override
    public boolean isValid() {
        Minecraft mc = Minecraft.getInstance();
        // Checked in this order so an unloaded chunk is never queried; the target drops out as
        // soon as the block at the position changes type.
        return mc.level != null && mc.level.isLoaded(pos) && mc.level.getBlockState(pos).is(block);
    }

    @Override
    public Object key() {
        // The position is the history key, so a different block later placed at the same spot
        // counts as the same subject.
        return pos;
    }

    @Override
    public String describe() {
        return "block " + block.getDescriptionId() + " @ " + pos.toShortString();
    }
}
