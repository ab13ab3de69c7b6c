// Stand-in for Minecraft's Entity (stubs/): position, box, eye height, view direction and movement.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    private final UUID uuid = UUID.randomUUID();
    protected Level level;
    protected Vec3 position;
    protected Vec3 oldPosition;
    protected Vec3 deltaMovement = Vec3.ZERO;
    protected float yRot;
    protected float xRot;
    protected float yRotO;
    protected float xRotO;
    private boolean removed;
    private Component customName;
    private Entity vehicle;

    public Entity(EntityType<?> type, Level level, Vec3 position) {
        this.type = type;
        this.level = level;
        this.position = position;
        this.oldPosition = position;
    }

    public EntityType<?> getType() { return type; }
    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return BlockPos.containing(position); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public Entity getVehicle() { return vehicle; }
    /**
     * Always false in this stub; Minecraft's isVehicle is true while any passenger rides.
     */
    public boolean isVehicle() { return false; }
    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }
    public boolean isSpectator() { return false; }
    /**
     * Always false in this stub, whereas Minecraft reads the entity's invisibility flag.
     */
    public boolean isInvisible() { return false; }
    public boolean hasCustomName() { return customName != null; }
    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { customName = name; }
    public double getBbHeight() { return type.height; }
    public float getEyeHeight() { return (float) (type.height * 0.85); }

    public Vec3 getPosition(float partialTick) {
        return oldPosition.add(position.subtract(oldPosition).scale(partialTick));
    }

    public Vec3 getEyePosition() { return position.add(0, getEyeHeight(), 0); }
    public Vec3 getEyePosition(float partialTick) { return getPosition(partialTick).add(0, getEyeHeight(), 0); }

    public AABB getBoundingBox() {
        double half = type.width / 2;
        return new AABB(position.x - half, position.y, position.z - half,
                position.x + half, position.y + type.height, position.z + half);
    }

    public float getViewYRot(float partialTick) { return yRotO + (yRot - yRotO) * partialTick; }
    public float getViewXRot(float partialTick) { return xRotO + (xRot - xRotO) * partialTick; }

    /** The game's view vector: yaw 0 looks toward +Z, positive pitch looks down. */
    public Vec3 getViewVector(float partialTick) {
        double yaw = Math.toRadians(getViewYRot(partialTick));
        double pitch = Math.toRadians(getViewXRot(partialTick));
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double distanceToSqr(Entity other) { return position.distanceToSqr(other.position); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public void teleport(Level level, Vec3 pos) {
        this.level = level;
        this.position = pos;
        this.oldPosition = pos;
    }

    public void setRotation(float yaw, float pitch) {
        yRot = yaw;
        xRot = pitch;
    }

    public void tick() {
        oldPosition = position;
        yRotO = yRot;
        xRotO = xRot;
        // Adds the motion with no collision or friction, unlike Minecraft's move.
        position = position.add(deltaMovement);
    }
}
