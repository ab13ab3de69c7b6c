/*
 * Describes a distant view from the player's position: camera positions, size and validity
 * delegate to an EntityTarget wrapping the player, while the stored horizontal direction and
 * distance say where to look. Every vista uses the same history key, so the finder treats all
 * vistas as one subject for recent-use checks.
 */
package de.calvalor.absoluteafkcinema.client.target;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * A distant view, represented as a horizontal direction and a distance from
 * the player.
 */
public final class VistaTarget implements CinemaTarget {
    private final EntityTarget player;
    private final Vec3 direction;
    private final double distance;

    public VistaTarget(Entity player, Vec3 direction, double distance) {
        this.player = new EntityTarget(player);
        // Any vertical part is removed and the result rescaled to unit length, so the stored
        // direction is always horizontal.
        this.direction = new Vec3(direction.x, 0, direction.z).normalize();
        this.distance = distance;
    }

    public Vec3 direction() {
        return direction;
    }

    public double distance() {
        return distance;
    }

    public EntityTarget player() {
        return player;
    }

    @Override
    public Vec3 focus(float partialTick) {
        // Focus, base and size describe the player, not a point in the distance.
        return player.focus(partialTick);
    }

    @Override
    public Vec3 base(float partialTick) {
        return player.base(partialTick);
    }

    @Override
    public double size() {
        return player.size();
    }

    @Override
    public boolean isValid() {
        return player.isValid();
    }

    @Override
    public Object key() {
        // One shared key for all vistas, whatever their direction.
        return "vista";
    }

    @Override
    public String describe() {
        // The heading lies between -180 and 180 degrees; e.g. direction (0, 0, 1) gives atan2(1,
        // 0), which is 90 degrees.
        return String.format("vista %.0f blocks towards %.0f deg", distance, Heading.degrees(direction));
    }

    /** Heading of a horizontal direction in degrees. */
    private static final class Heading {
        static double degrees(Vec3 v) {
            return Math.toDegrees(Math.atan2(v.z, v.x));
        }
    }
}
