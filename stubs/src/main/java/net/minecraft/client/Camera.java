// Stand-in for Minecraft's Camera (stubs/): set up each frame from the camera entity.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private float roll;

    public void setup(Level level, Entity entity, boolean detached, boolean mirror, float partialTick) {
        setPosition(entity.getEyePosition(partialTick));
        setRotation(entity.getViewYRot(partialTick) + (mirror ? 180 : 0), mirror ? -entity.getViewXRot(partialTick) : entity.getViewXRot(partialTick), 0);
        if (detached) {
            // Four blocks back along the view, as the third-person camera does.
            Vec3 back = entity.getViewVector(partialTick).scale(mirror ? 4 : -4);
            // Minecraft shortens this distance when blocks are in the way; this stub always moves
            // the full four blocks.
            setPosition(position.add(back));
        }
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    public void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
    }

    public Vec3 position() { return position; }
    public float yRot() { return yRot; }
    public float xRot() { return xRot; }
    public float roll() { return roll; }
}
