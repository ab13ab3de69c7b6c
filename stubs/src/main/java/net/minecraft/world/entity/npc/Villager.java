// Stand-in for Minecraft's Villager (stubs/).
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Villager extends Mob implements Npc {
    public Villager(Level level, Vec3 position) {
        // Never moves, unlike Minecraft's wandering villagers.
        super(EntityType.VILLAGER, level, position, false, 0);
    }
}
