// Stand-in for Minecraft's WaterAnimal (stubs/).
package net.minecraft.world.entity.animal.fish;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Concrete here; Minecraft's WaterAnimal is abstract.
 */
public class WaterAnimal extends Mob {
    public WaterAnimal(EntityType<?> type, Level level, Vec3 position) {
        super(type, level, position, false, 0);
    }
}
