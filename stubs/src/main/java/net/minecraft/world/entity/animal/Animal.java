// Stand-in for Minecraft's Animal (stubs/).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Concrete here; Minecraft's Animal is abstract.
 */
public class Animal extends Mob {
    public Animal(EntityType<?> type, Level level, Vec3 position, boolean baby, double walkRadius) {
        super(type, level, position, baby, walkRadius);
    }
}
