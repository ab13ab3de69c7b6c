package de.calvalor.absoluteafkcinema.client;

import net.minecraft.world.phys.Vec3;

/**
 * Camera math shared by the shots, the targets and the controller. Rotations are in the game's
 * degrees (yaw 0 looks toward +Z, 90 toward -X; positive pitch looks down); horizontal angles are
 * in radians, measured from +X toward +Z.
 */
public final class CamMath {

    private CamMath() {
    }

    /** Yaw and pitch that look from {@code from} to {@code to}, yaw first. */
    public static float[] lookAt(Vec3 from, Vec3 to) {
        Vec3 d = to.subtract(from);
        double horizontal = Math.sqrt(d.x * d.x + d.z * d.z);
        // atan2(-x, z) puts yaw 0 toward +Z and 90 toward -X: d = (-5, 0, 0) gives atan2(5, 0) =
        // 90 degrees.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        // Negated so that a target below gives positive pitch: d = (0, -3, 3) gives 45. With no
        // horizontal distance, atan2 gives -90 straight up and 90 straight down.
        float pitch = (float) Math.toDegrees(-Math.atan2(d.y, horizontal));
        return new float[]{yaw, pitch};
    }

    /** The unit direction a rotation looks along; the inverse of {@link #lookAt}. */
    public static Vec3 fromRotation(float yaw, float pitch) {
        double y = Math.toRadians(yaw);
        double p = Math.toRadians(pitch);
        // cos(p) shrinks the horizontal part so the result stays unit length at any pitch.
        return new Vec3(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    /** Unit direction at horizontal {@code angle} and {@code elevation} above the horizon. */
    public static Vec3 direction(double angle, double elevation) {
        double flat = Math.cos(elevation);
        return new Vec3(Math.cos(angle) * flat, Math.sin(elevation), Math.sin(angle) * flat);
    }

    /** The horizontal angle of {@code v}; the inverse of {@link #direction}. */
    public static double angleOf(Vec3 v) {
        return Math.atan2(v.z, v.x);
    }

    /** An angle brought into [-pi, pi). */
    public static double wrapRadians(double angle) {
        double turn = Math.PI * 2;
        // Java's % keeps the dividend's sign, so a negative remainder is lifted by a full turn.
        // For example, 3pi/2 becomes (5pi/2) % 2pi = pi/2, which gives -pi/2. Pi itself maps to
        // -pi.
        double wrapped = (angle + Math.PI) % turn;
        return (wrapped < 0 ? wrapped + turn : wrapped) - Math.PI;
    }

    /** The horizontal unit vector a quarter turn to the left of {@code v}. */
    public static Vec3 leftOf(Vec3 v) {
        // The y part is dropped, so (1, 0.5, 0) gives (0, 0, -1).
        return new Vec3(v.z, 0, -v.x).normalize();
    }

    public static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    public static Vec3 lerp(Vec3 a, Vec3 b, double t) {
        return a.add(b.subtract(a).scale(t));
    }

    /** Smoothstep on [0, 1]. */
    public static double smooth(double t) {
        t = clamp01(t);
        return t * t * (3 - 2 * t);
    }

    /** Smootherstep on [0, 1]: also flat in its second derivative at the ends. */
    public static double smoother(double t) {
        t = clamp01(t);
        // 6t^5 - 15t^4 + 10t^3 in Horner form.
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    public static double easeIn(double t) {
        t = clamp01(t);
        return t * t;
    }

    public static double easeOut(double t) {
        t = clamp01(t);
        return 1 - (1 - t) * (1 - t);
    }

    /**
     * NaN fails both comparisons and passes through unchanged.
     */
    private static double clamp01(double t) {
        return t < 0 ? 0 : t > 1 ? 1 : t;
    }
}
