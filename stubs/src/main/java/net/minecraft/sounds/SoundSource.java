// Stand-in for Minecraft's SoundSource (stubs/).
package net.minecraft.sounds;

/**
 * Only four of the game's categories, so ordinals differ from it.
 */
public enum SoundSource { MASTER, MUSIC, RECORDS, UI }
