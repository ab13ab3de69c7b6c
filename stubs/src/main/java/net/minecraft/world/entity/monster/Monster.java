// Stand-in for Minecraft's Monster (stubs/).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Concrete here; Minecraft's Monster is abstract.
 */
public class Monster extends Mob implements Enemy {
    public Monster(EntityType<?> type, Level level, Vec3 position) {
        super(type, level, position, false, 0);
    }
}
