// Stand-in for Minecraft's Enemy (stubs/).
package net.minecraft.world.entity.monster;

public interface Enemy {
}
