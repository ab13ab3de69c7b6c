// Stand-in for Minecraft's Container (stubs/).
package net.minecraft.world;

/**
 * No methods here, unlike the game's interface.
 */
public interface Container {
}
