// Stand-in for Minecraft's Mob (stubs/): a creature that may walk a circle round where it stands.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Mob extends LivingEntity {
    private final Vec3 home;
    private final double walkRadius;
    private int age;

    public Mob(EntityType<?> type, Level level, Vec3 position, boolean baby, double walkRadius) {
        super(type, level, position, baby);
        this.home = position;
        this.walkRadius = walkRadius;
    }

    @Override
    public void tick() {
        // A fixed circular walk stands in for Minecraft's AI goals; there is no pathfinding.
        if (walkRadius > 0) {
            age++;
            double a = age * 0.1 / walkRadius;
            Vec3 next = home.add(Math.cos(a) * walkRadius, 0, Math.sin(a) * walkRadius);
            deltaMovement = next.subtract(position);
            yRot = (float) Math.toDegrees(Math.atan2(-deltaMovement.x, deltaMovement.z));
        }
        super.tick();
    }
}
