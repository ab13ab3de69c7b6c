// Stand-in for Minecraft's BlockEntity (stubs/); the built world holds none.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
