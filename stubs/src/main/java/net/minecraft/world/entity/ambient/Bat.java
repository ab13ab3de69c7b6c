// Stand-in for Minecraft's Bat (stubs/): circles in the air.
package net.minecraft.world.entity.ambient;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Bat extends Mob {
    public Bat(Level level, Vec3 position) {
        super(EntityType.BAT, level, position, false, 2);
    }
}
