// Stand-in for Minecraft's LivingEntity (stubs/): health, hurt time and age.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LivingEntity extends Entity {
    public int hurtTime;
    /**
     * Every entity starts at 20 here; Minecraft uses each type's max health, a cow's being 10.
     */
    private float health = 20;
    private final boolean baby;

    public LivingEntity(EntityType<?> type, Level level, Vec3 position, boolean baby) {
        super(type, level, position);
        this.baby = baby;
    }

    public boolean isBaby() { return baby; }
    public boolean isDeadOrDying() { return health <= 0; }

    @Override
    public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }

    public void hurt(float amount) {
        health -= amount;
        hurtTime = 10;
    }

    @Override
    public double getBbHeight() { return baby ? super.getBbHeight() / 2 : super.getBbHeight(); }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
    }
}
