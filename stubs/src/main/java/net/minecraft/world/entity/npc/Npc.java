// Stand-in for Minecraft's Npc (stubs/).
package net.minecraft.world.entity.npc;

public interface Npc {
}
