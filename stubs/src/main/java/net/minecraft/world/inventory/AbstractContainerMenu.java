// Stand-in for Minecraft's AbstractContainerMenu (stubs/).
package net.minecraft.world.inventory;

/**
 * Empty here, unlike the game's menu with slots.
 */
public class AbstractContainerMenu {
}
