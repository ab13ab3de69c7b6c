package de.calvalor.absoluteafkcinema.client;

import net.minecraft.world.phys.Vec3;

/**
 * The camera pose a shot wants for one frame: position, rotation, roll and a field-of-view scale.
 */
public record CameraPose(Vec3 pos, float yaw, float pitch, float roll, float fovScale) {

    public CameraPose withPos(Vec3 newPos) {
        return new CameraPose(newPos, yaw, pitch, roll, fovScale);
    }

    /** Pose for {@code pos} aiming at {@code focus}. */
    public static CameraPose lookingAt(Vec3 pos, Vec3 focus, float roll, float fovScale) {
        // lookAt returns the rotation as a two-element array, yaw first and pitch second.
        float[] rot = CamMath.lookAt(pos, focus);
        return new CameraPose(pos, rot[0], rot[1], roll, fovScale);
    }
}
