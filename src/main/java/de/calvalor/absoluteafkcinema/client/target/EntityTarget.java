/*
 * Wraps one entity as a camera target and reads its interpolated client position on every call, so
 * the framing follows the subject as it moves. focus and closeUpFocus lift that position by a
 * share of the body height or by the eye height. velocity and isMoving look only at horizontal
 * motion and use the mount's motion while riding. The entity's UUID is the history key.
 */
package de.calvalor.absoluteafkcinema.client.target;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * An entity: player, animal, villager, monster or mount.
 * Everything here reads current client positions, so targets keep moving while
 * they are on screen.
 */
public final class EntityTarget implements CinemaTarget {
    private final Entity entity;

    public EntityTarget(Entity entity) {
        this.entity = entity;
    }

    public Entity entity() {
        return entity;
    }

    @Override
    public Vec3 focus(float partialTick) {
        Vec3 pos = entity.getPosition(partialTick);
        double h = entity.getBbHeight();
        // Tall bodies are framed a bit above their middle, short ones at the middle.
        double y = h > 1.4 ? h * 0.62 : h * 0.5;
        // Example: a body 1.8 tall is framed 1.116 above its feet, one 0.9 tall at 0.45.
        return pos.add(0, y, 0);
    }

    @Override
    public Vec3 base(float partialTick) {
        return entity.getPosition(partialTick);
    }

    @Override
    public double size() {
        AABB bb = entity.getBoundingBox();
        // Longest bounding-box edge, e.g. a 0.6 x 1.8 x 0.6 box gives 1.8.
        return Math.max(bb.getXsize(), Math.max(bb.getYsize(), bb.getZsize()));
    }

    @Override
    public boolean isValid() {
        Minecraft mc = Minecraft.getInstance();
        // Requires the entity to still be in the current client level; the dying check applies
        // only to living entities.
        return mc.level != null && !entity.isRemoved() && entity.level() == mc.level
            && !(entity instanceof LivingEntity living && living.isDeadOrDying());
    }

    @Override
    public Object key() {
        return entity.getUUID();
    }

    @Override
    public boolean isMoving() {
        // Compares squared horizontal speed, so the cut-off is 0.03 blocks per tick; e.g. (0.02,
        // 0, 0.02) gives 0.0008, below 0.0009, so not moving.
        return velocity().horizontalDistanceSqr() > 0.03 * 0.03;
    }

    @Override
    public Vec3 velocity() {
        Vec3 v = entity.getDeltaMovement();
        // Riding entities move with their mount; follow the mount instead.
        if (entity.getVehicle() != null) {
            v = entity.getVehicle().getDeltaMovement();
        }
        // Vertical motion is dropped, so jumping or falling alone never counts as movement.
        return new Vec3(v.x, 0, v.z);
    }

    @Override
    public Vec3 lookDirection(float partialTick) {
        Vec3 v = entity.getViewVector(partialTick);
        Vec3 flat = new Vec3(v.x, 0, v.z);
        // Looking almost straight up or down leaves a near-zero flat vector, which is reported as
        // no orientation.
        return flat.lengthSqr() < 1.0e-4 ? null : flat.normalize();
    }

    @Override
    public Vec3 closeUpFocus(float partialTick) {
        Vec3 pos = entity.getPosition(partialTick);
        // Frames just below eye height for close-ups.
        return pos.add(0, entity.getEyeHeight() - 0.05, 0);
    }

    @Override
    public String describe() {
        // A custom name, when present, is appended in single quotes after the type.
        return entity.getType().toShortString() + (entity.hasCustomName() ? " '" + entity.getCustomName().getString() + "'" : "");
    }
}
