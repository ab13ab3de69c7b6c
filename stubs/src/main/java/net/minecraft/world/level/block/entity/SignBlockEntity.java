// Stand-in for Minecraft's SignBlockEntity (stubs/).
package net.minecraft.world.level.block.entity;

public class SignBlockEntity extends BlockEntity {
}
